package net.minecraft.client.gui.inventory;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

import org.lwjgl.opengl.GL11;

/** Stand-in for Minecraft 1.6.4's GuiInventory: drawing an entity on a screen draws what it holds, in third person. */
public class GuiInventory {

    /** Draws an entity at a screen position and scale. */
    public static void func_110423_a(int x, int y, int scale, float lookX, float lookY, EntityLivingBase entity) {
        ItemStack held = entity instanceof EntityPlayer ? ((EntityPlayer) entity).func_70694_bm() : null;
        IItemRenderer r = held == null ? null
                : MinecraftForgeClient.getItemRenderer(held, IItemRenderer.ItemRenderType.EQUIPPED);
        if (r == null) return;
        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, 50f);
        GL11.glScalef(-scale, scale, scale);
        r.renderItem(IItemRenderer.ItemRenderType.EQUIPPED, held, null, entity);
        GL11.glPopMatrix();
    }
}
