import net.minecraft.block.Block;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

/** Stand-in for the GeckoLib backport's gecko block: model, texture and animation, and a gecko tile entity. */
public class RENTaLCrAFtnGU extends Block implements GeoModelHolder {

    private ResourceLocation model;
    private ResourceLocation texture;
    private ResourceLocation animation = new ResourceLocation("geckolib3", "animations/none.animations.json");

    public RENTaLCrAFtnGU(int id, String model, String icon) {
        super(id);
        this.model = new ResourceLocation("geckolib3", "geo/" + rEntalCRafTunQ(model));
        this.texture = new ResourceLocation("geckolib3", RenTALCraFtqHu(icon));
    }

    /** The model's path under geo/. */
    public static String rEntalCRafTunQ(String model) { return REntaLcRAFTgxU.RenTALCraFtqHu(model); }

    /** The texture's path. */
    public static String RenTALCraFtqHu(String icon) { return REntaLcRAFTgxU.REntalcrAfTkZ6(icon); }

    /** The model. */
    public ResourceLocation rEntalCRafTunQ() { return model; }

    /** The texture. */
    public ResourceLocation RenTALCraFtqHu() { return texture; }

    /** The animation. */
    public ResourceLocation REntalcrAfTkZ6() { return animation; }

    public ResourceLocation model() { return model; }

    public ResourceLocation texture() { return texture; }

    @Override
    public TileEntity func_72274_a(World world) { return new REntAlcRAFTMs1(model, texture, animation); }
}
