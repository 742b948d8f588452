import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;

import org.lwjgl.opengl.GL11;

import software.bernie.geckolib3.renderers.geo.DrawnModel;

/** Stand-in for the GeckoLib backport's gecko item renderer: applies the item's transform for the view and draws its model. */
public class reNtALcraFTbvj implements IItemRenderer {

    @Override
    public boolean handleRenderType(ItemStack item, ItemRenderType type) { return true; }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper) { return false; }

    @Override
    public void renderItem(ItemRenderType type, ItemStack stack, Object... data) {
        Item item = stack.func_77973_b();
        if (!(item instanceof GeoItem)) return;
        GeoItem geo = (GeoItem) item;
        GL11.glPushMatrix();
        geo.transform(type).apply();
        DrawnModel.record(geo.model(), geo.texture());
        GL11.glPopMatrix();
    }
}
