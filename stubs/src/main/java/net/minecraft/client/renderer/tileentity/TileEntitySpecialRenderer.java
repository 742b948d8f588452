package net.minecraft.client.renderer.tileentity;

import net.minecraft.tileentity.TileEntity;

/** Stand-in for Minecraft 1.6.4's TileEntitySpecialRenderer. */
public abstract class TileEntitySpecialRenderer {

    /** Draws the tile entity at a position relative to the camera. */
    public abstract void func_76894_a(TileEntity te, double x, double y, double z, float partialTick);
}
