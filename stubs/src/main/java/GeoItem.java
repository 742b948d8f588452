import net.minecraftforge.client.IItemRenderer.ItemRenderType;

import software.bernie.geckolib3.renderers.geo.ItemTransform;

/** Stand-in for a GeckoLib backport item: a model holder with a transform per view. */
public interface GeoItem extends GeoModelHolder {

    ItemTransform transform(ItemRenderType type);
}
