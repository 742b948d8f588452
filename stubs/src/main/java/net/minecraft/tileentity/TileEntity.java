package net.minecraft.tileentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.INetworkManager;
import net.minecraft.network.packet.Packet;
import net.minecraft.network.packet.Packet132TileEntityData;
import net.minecraft.world.World;

/** Stand-in for Minecraft 1.6.4's TileEntity: position, world, block type and NBT save/load of id and position. */
public class TileEntity {

    /** Registered tile entity classes and their ids. */
    public static final Map<Class<?>, String> NAMES = new HashMap<Class<?>, String>();

    /** The world; null for a tile entity that is only drawn. */
    public World field_70331_k;
    public int field_70329_l, field_70330_m, field_70327_n;

    /** The world. */
    public World func_70314_l() { return field_70331_k; }

    /** The block at the tile entity's position. */
    public Block func_70311_o() {
        return field_70331_k == null ? null
                : field_70331_k.blockAt(field_70329_l, field_70330_m, field_70327_n);
    }

    /** Reads the position from NBT. */
    public void func_70307_a(NBTTagCompound nbt) {
        field_70329_l = nbt.func_74762_e("x");
        field_70330_m = nbt.func_74762_e("y");
        field_70327_n = nbt.func_74762_e("z");
    }

    /** Writes the id and position to NBT. */
    public void func_70310_b(NBTTagCompound nbt) {
        nbt.func_74778_a("id", NAMES.get(getClass()));
        nbt.func_74768_a("x", field_70329_l);
        nbt.func_74768_a("y", field_70330_m);
        nbt.func_74768_a("z", field_70327_n);
    }

    /** The packet that describes this tile entity to clients; none by default. */
    public Packet func_70319_e() { return null; }

    /** Forge: a description packet arrived on the client. */
    public void onDataPacket(INetworkManager net, Packet132TileEntityData pkt) { }
}
