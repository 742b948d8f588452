import net.minecraft.block.Block;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;

import org.lwjgl.opengl.GL11;

import software.bernie.geckolib3.renderers.geo.DrawnModel;

/**
 * Stand-in for the GeckoLib backport's gecko block renderer: draws the model of the tile entity's
 * block, or of the tile entity itself when it stands in no world.
 */
public class reNtalcRaFTZOc extends TileEntitySpecialRenderer {

    @Override
    public void func_76894_a(TileEntity te, double x, double y, double z, float partialTick) {
        Block block = te.func_70311_o();
        GeoModelHolder geo = block instanceof GeoModelHolder ? (GeoModelHolder) block : (GeoModelHolder) te;
        GL11.glPushMatrix();
        GL11.glTranslatef((float) x, (float) y, (float) z);
        DrawnModel.record(geo.model(), geo.texture());
        GL11.glPopMatrix();
    }
}
