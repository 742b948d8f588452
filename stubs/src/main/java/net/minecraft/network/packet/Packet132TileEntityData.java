package net.minecraft.network.packet;

import net.minecraft.nbt.NBTTagCompound;

/** Stand-in for Minecraft 1.6.4's tile entity description packet. */
public class Packet132TileEntityData extends Packet {

    public final int xPosition, yPosition, zPosition, actionType;
    /** The tile entity's NBT. */
    public final NBTTagCompound field_73331_e;

    public Packet132TileEntityData(int x, int y, int z, int action, NBTTagCompound nbt) {
        this.xPosition = x;
        this.yPosition = y;
        this.zPosition = z;
        this.actionType = action;
        this.field_73331_e = nbt;
    }
}
