import net.minecraft.util.ResourceLocation;

/** Stand-in for what the GeckoLib backport's items, blocks and tile entities hand their renderers: model and texture. */
public interface GeoModelHolder {

    ResourceLocation model();

    ResourceLocation texture();
}
