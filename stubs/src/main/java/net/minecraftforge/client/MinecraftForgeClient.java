package net.minecraftforge.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.item.ItemStack;

/** Stand-in for Forge's MinecraftForgeClient: the item renderer registered for each item id. */
public class MinecraftForgeClient {

    private static final Map<Integer, IItemRenderer> RENDERERS = new HashMap<Integer, IItemRenderer>();

    public static void registerItemRenderer(int itemId, IItemRenderer renderer) { RENDERERS.put(itemId, renderer); }

    /** The renderer for the stack's item, when it handles the view. */
    public static IItemRenderer getItemRenderer(ItemStack stack, IItemRenderer.ItemRenderType type) {
        IItemRenderer r = RENDERERS.get(stack.field_77993_c);
        return r != null && r.handleRenderType(stack, type) ? r : null;
    }
}
