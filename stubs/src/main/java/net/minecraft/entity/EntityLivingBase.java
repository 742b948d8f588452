package net.minecraft.entity;

/** Stand-in for Minecraft 1.6.4's EntityLivingBase. */
public class EntityLivingBase {
}
