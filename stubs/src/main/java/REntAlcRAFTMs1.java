import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;

/** Stand-in for the GeckoLib backport's gecko tile entity: model, texture and animation. */
public class REntAlcRAFTMs1 extends TileEntity implements GeoModelHolder {

    private ResourceLocation model;
    private ResourceLocation texture;
    private ResourceLocation animation;

    public REntAlcRAFTMs1() { }

    public REntAlcRAFTMs1(ResourceLocation model, ResourceLocation texture, ResourceLocation animation) {
        this.model = model;
        this.texture = texture;
        this.animation = animation;
    }

    public ResourceLocation model() { return model; }

    public ResourceLocation texture() { return texture; }
}
