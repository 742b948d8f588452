package net.minecraft.network.packet;

/** Stand-in for Minecraft 1.6.4's Packet. */
public abstract class Packet {
}
