package com.github.norlarel;

import java.util.List;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;

/**
 * The {@link ItemBlock} for the dynamic variant block: enables metadata subtypes and
 * resolves per-stack names and creative sub-items through {@link BlockMetadataVariants}.
 */
public final class GeckoVariantItemBlock extends ItemBlock {

    public GeckoVariantItemBlock(int id) {
        super(id);
        // Enabled in the constructor so each metadata value is a distinct subtype for the name and
        // sub-item lookups below.
        func_77627_a(true); // Item.setHasSubtypes() -> subtype (item metadata) support
    }

    /**
     * Return a per-stack unlocalized name resolved by {@link BlockMetadataVariants} from the
     * stack and super's {@code getUnlocalizedName(ItemStack)}.
     */
    @Override
    public String func_77667_c(ItemStack stack) {
        // The block id keys the lookup, and super's per-stack name is computed first and handed to
        // the helper.
        return BlockMetadataVariants.resolveUnlocalizedName(func_77883_f(), stack, super.func_77667_c(stack));
    }

    /** Fills the creative sub-item list via {@link BlockMetadataVariants}. */
    public void func_77633_a(int id, CreativeTabs tab, List list) {
        // The id and tab arguments are ignored, so the same sub-items are listed for any tab.
        BlockMetadataVariants.fillSubItems(func_77883_f(), this, list);
    }
}
