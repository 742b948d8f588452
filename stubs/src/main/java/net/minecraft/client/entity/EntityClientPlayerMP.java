package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;

/** Stand-in for Minecraft 1.6.4's client-side player. */
public class EntityClientPlayerMP extends EntityPlayer {
}
