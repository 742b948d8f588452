/*
 * Wraps another item renderer so that, before each item draw, the block and one shared tile entity
 * are patched with the model and texture of the variant chosen by the stack's value. Render-type
 * and helper queries pass straight through unchanged.
 */
package com.github.norlarel;

import net.minecraft.block.Block;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.client.IItemRenderer;

/**
 * Decorating {@link IItemRenderer} for an item form of the dynamic variant block.
 * Applies the stack's variant before delegating so the held / dropped model and
 * texture match the variant.
 */
final class GeckoVariantBlockItemRenderer implements IItemRenderer {

    private final IItemRenderer delegate;
    private final Block block;
    /**
     * One tile entity is reused for every stack. Each render overwrites its variant fields and
     * type, so it holds whatever stack was drawn last.
     */
    private final TileEntity te;

    GeckoVariantBlockItemRenderer(IItemRenderer delegate, Block block, TileEntity te) {
        this.delegate = delegate;
        this.block = block;
        this.te = te;
    }

    @Override
    public boolean handleRenderType(ItemStack item, ItemRenderType type) {
        return delegate.handleRenderType(item, type);
    }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item,
                                         ItemRendererHelper helper) {
        return delegate.shouldUseRenderHelper(type, item, helper);
    }

    @Override
    public void renderItem(ItemRenderType type, ItemStack item, Object... data) {
        // Patching must come first so the delegate draws with this stack's variant.
        applyVariantIfNeeded(item);
        delegate.renderItem(type, item, data);
    }

    private void applyVariantIfNeeded(ItemStack item) {
        // Null stacks, and blocks whose field_71990_ca is not owned by BlockMetadataVariants, keep
        // the previously applied variant.
        if (item == null || !BlockMetadataVariants.owns(block.field_71990_ca)) {
            return;
        }
        int type = item.func_77960_j();
        BlockMetadataVariants.Variant v = BlockMetadataVariants.variant(block.field_71990_ca, type);
        if (v != null) {
            GeckoBlockFieldPatcher.applyVariant(block, v.model, v.texture);
            GeckoBlockTEFieldPatcher.applyVariant(te, v.model, v.texture);
            BlockMetadataVariants.setType(te, type);
        }
    }
}
