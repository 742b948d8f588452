import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer.ItemRenderType;

import software.bernie.geckolib3.renderers.geo.ItemTransform;

/** Stand-in for the GeckoLib backport's plain gecko item: model, texture and animation, and a transform per view. */
public class REntaLcRAFTgxU extends Item implements GeoItem {

    private ResourceLocation model;
    private ResourceLocation texture;
    private ResourceLocation animation = new ResourceLocation("geckolib3", "animations/none.animations.json");
    private ItemTransform equipped = new ItemTransform(), firstPerson = new ItemTransform(),
            inventory = new ItemTransform(), entity = new ItemTransform();

    public REntaLcRAFTgxU(int id, String model, String icon) {
        super(id);
        this.model = new ResourceLocation("geckolib3", "geo/" + RenTALCraFtqHu(model));
        this.texture = new ResourceLocation("geckolib3", REntalcrAfTkZ6(icon));
    }

    /** The model's path under geo/: MODEL.geo.json. */
    public static String RenTALCraFtqHu(String model) {
        return model.endsWith(".geo.json") ? model : model + ".geo.json";
    }

    /** The texture's path: textures/ICON.png. */
    public static String REntalcrAfTkZ6(String icon) {
        return "textures/" + (icon.endsWith(".png") ? icon : icon + ".png");
    }

    public ResourceLocation model() { return model; }

    public ResourceLocation texture() { return texture; }

    public ItemTransform transform(ItemRenderType type) {
        return ItemTransform.of(type, equipped, firstPerson, inventory, entity);
    }
}
