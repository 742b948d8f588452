package net.minecraft.network;

/** Stand-in for Minecraft 1.6.4's INetworkManager: a connection (none here). */
public interface INetworkManager {
}
