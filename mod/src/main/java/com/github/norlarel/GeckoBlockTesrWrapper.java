/*
 * Wraps another tile entity renderer so that each draw first switches the block to its metadata
 * variant and relights the tile's position once, then runs the delegate between a GL push and pop.
 * Around that, it saves and restores state the attribute stack does not cover here: the active
 * texture unit, the first unit's bound texture and enable flag, and the second unit's enable flag.
 * The relit set is static, so all wrapper instances share it.
 */
package com.github.norlarel;

import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

/**
 * TileEntitySpecialRenderer wrapper:
 *  - switches the block model/texture per metadata variant before delegating,
 *  - forces a one-shot relight at the tile entity's position when it is first rendered,
 *  - isolates GL state (attributes, matrix, texture units, lightmap) around the delegate.
 */
public final class GeckoBlockTesrWrapper extends TileEntitySpecialRenderer {

    /**
     * Must be non-null, because the render call uses it without a check.
     */
    private final TileEntitySpecialRenderer delegate;

    public GeckoBlockTesrWrapper(TileEntitySpecialRenderer delegate) {
        this.delegate = delegate;
    }

    @Override
    public void func_76894_a(TileEntity tileEntity, double x, double y, double z, float partialTick) {
        // The variant goes first so the delegate draws with the switched model and texture.
        applyVariantIfNeeded(tileEntity);
        forceRelightOnce(tileEntity);

        // The active unit is recorded so the probes below can change units and still hand the
        // caller back the unit it had.
        int savedActiveTex = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL13.GL_ACTIVE_TEXTURE);

        org.lwjgl.opengl.GL13.glActiveTexture(net.minecraft.client.renderer.OpenGlHelper.field_77478_a);
        int savedTex0 = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL11.GL_TEXTURE_BINDING_2D);
        boolean savedTex0Enabled = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_TEXTURE_2D);
        org.lwjgl.opengl.GL13.glActiveTexture(net.minecraft.client.renderer.OpenGlHelper.field_77476_b);
        // This flag only decides which of the two renderer calls runs in the finally block.
        boolean savedTex1Enabled = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_TEXTURE_2D);
        org.lwjgl.opengl.GL13.glActiveTexture(savedActiveTex);

        // The finally block pops in reverse order (matrix, then attributes), so the state is
        // unwound even if the delegate throws.
        org.lwjgl.opengl.GL11.glPushAttrib(org.lwjgl.opengl.GL11.GL_ALL_ATTRIB_BITS);
        org.lwjgl.opengl.GL11.glPushMatrix();

        try {
            delegate.func_76894_a(tileEntity, x, y, z, partialTick);
        } finally {
            org.lwjgl.opengl.GL11.glPopMatrix();
            org.lwjgl.opengl.GL11.glPopAttrib();

            org.lwjgl.opengl.GL11.glColor4f(1f, 1f, 1f, 1f);

            // The second unit's saved enable flag picks which of the two field_71460_t calls runs;
            // both get 0.0D.
            if (savedTex1Enabled) {
                net.minecraft.client.Minecraft.func_71410_x().field_71460_t.func_78463_b(0.0D);
            } else {
                net.minecraft.client.Minecraft.func_71410_x().field_71460_t.func_78483_a(0.0D);
            }

            org.lwjgl.opengl.GL13.glActiveTexture(net.minecraft.client.renderer.OpenGlHelper.field_77478_a);
            // The first unit's binding and enable flag are reapplied explicitly from the values
            // saved before the delegate ran.
            org.lwjgl.opengl.GL11.glBindTexture(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, savedTex0);
            if (savedTex0Enabled) {
                org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_TEXTURE_2D);
            } else {
                org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_TEXTURE_2D);
            }

            // The active unit is restored last, because the lines above switch to the first unit.
            org.lwjgl.opengl.GL13.glActiveTexture(savedActiveTex);
        }
    }

    /**
     * Tile entities already relit once; weak keys so unloaded tile entities
     * can be collected.
     */
    private static final java.util.Map<TileEntity, Boolean> relitOnce
            = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<TileEntity, Boolean>());

    /** Updates all light types at the tile entity's position on its first render. */
    private static void forceRelightOnce(TileEntity tileEntity) {
        // put returns the old value, so a non-null result means the tile was already relit. The
        // entry is added before the world check, so a tile seen with a null world is never relit
        // later.
        if (tileEntity == null || relitOnce.put(tileEntity, Boolean.TRUE) != null) return;
        World world = tileEntity.func_70314_l();
        if (world == null) return;
        world.func_72969_x(tileEntity.field_70329_l, tileEntity.field_70330_m, tileEntity.field_70327_n);
    }

    /** Per-tile-entity variant switch, mirror of GeckoItemRendererWrapper.applyVariantIfNeeded. */
    private static void applyVariantIfNeeded(TileEntity tileEntity) {
        if (tileEntity == null) return;
        net.minecraft.block.Block block = tileEntity.func_70311_o();
        if (block == null) return;
        // Blocks whose id BlockMetadataVariants does not own are left unchanged.
        if (!BlockMetadataVariants.owns(block.field_71990_ca)) return;
        int type = BlockMetadataVariants.readType(tileEntity);
        BlockMetadataVariants.Variant v = BlockMetadataVariants.variant(block.field_71990_ca, type);
        // No matching variant for this type leaves the block fields as they are.
        if (v != null) {
            GeckoBlockFieldPatcher.applyVariant(block, v.model, v.texture);
        }
    }
}
