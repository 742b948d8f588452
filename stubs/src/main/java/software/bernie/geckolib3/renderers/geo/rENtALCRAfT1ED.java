/*
 * Renders every item view by drawing the held tile entity through its special renderer at the
 * origin, between matrix push and pop.
 */
package software.bernie.geckolib3.renderers.geo;

import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.client.IItemRenderer;

import org.lwjgl.opengl.GL11;

/** Stand-in for the GeckoLib backport's block-as-item renderer: draws its tile entity through the block's special renderer. */
public class rENtALCRAfT1ED implements IItemRenderer {

    private final TileEntitySpecialRenderer tesr;
    private final TileEntity te;

    public rENtALCRAfT1ED(TileEntitySpecialRenderer tesr, TileEntity te) {
        this.tesr = tesr;
        this.te = te;
    }

    @Override
    public boolean handleRenderType(ItemStack item, ItemRenderType type) { return true; }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper) { return false; }

    @Override
    public void renderItem(ItemRenderType type, ItemStack item, Object... data) {
        GL11.glPushMatrix();
        tesr.func_76894_a(te, 0, 0, 0, 0f);
        GL11.glPopMatrix();
    }
}
