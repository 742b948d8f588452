package net.minecraftforge.client;

import net.minecraft.item.ItemStack;

/** Stand-in for Forge's IItemRenderer. */
public interface IItemRenderer {

    /** The views an item is drawn in. */
    enum ItemRenderType { ENTITY, EQUIPPED, EQUIPPED_FIRST_PERSON, INVENTORY }

    /** Helpers the game can apply before the renderer draws. */
    enum ItemRendererHelper { ENTITY_ROTATION, ENTITY_BOBBING, EQUIPPED_BLOCK, BLOCK_3D, INVENTORY_BLOCK }

    boolean handleRenderType(ItemStack item, ItemRenderType type);

    boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper);

    void renderItem(ItemRenderType type, ItemStack item, Object... data);
}
