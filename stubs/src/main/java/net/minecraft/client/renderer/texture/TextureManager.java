package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

/** Stand-in for Minecraft 1.6.4's TextureManager: keeps the textures loaded under each location. */
public class TextureManager {

    public final Map<ResourceLocation, DynamicTexture> loaded = new HashMap<ResourceLocation, DynamicTexture>();

    /** Loads a texture under a location. */
    public boolean func_110579_a(ResourceLocation loc, DynamicTexture texture) {
        loaded.put(loc, texture);
        return true;
    }
}
