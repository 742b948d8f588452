/*
 * Opens GuiItemPoseEditor for the held item when the bound key is pressed on the client. FML calls
 * keyDown for the single registered binding. The handler acts once per press, only when no screen
 * is open and a player exists, and only for items that ExtendedItemsRegistry.nameOf can name; that
 * name is passed on to the editor.
 */
package com.github.norlarel;

import cpw.mods.fml.client.registry.KeyBindingRegistry;
import cpw.mods.fml.common.TickType;

import java.util.EnumSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class GeckoPoseKeyHandler extends KeyBindingRegistry.KeyHandler {

    public GeckoPoseKeyHandler(KeyBinding keyBinding) {
        // The false entry means the key does not repeat while held.
        super(new KeyBinding[]{keyBinding}, new boolean[]{false});
    }

    @Override
    public void keyDown(EnumSet<TickType> types, KeyBinding kb, boolean tickEnd, boolean isRepeat) {
        // keyDown is reported at both tick start and tick end, so filtering on tickEnd acts once
        // per press.
        if (!tickEnd) return;
        Minecraft mc = Minecraft.func_71410_x();
        // Skips while a screen is already set in field_71462_r or while no player exists yet.
        if (mc.field_71462_r != null || mc.field_71439_g == null) return;
        EntityPlayer player = mc.field_71439_g;
        ItemStack held = player.func_70694_bm();
        if (held == null) return;
        String name = ExtendedItemsRegistry.nameOf(held.field_77993_c);
        // Only items that ExtendedItemsRegistry.nameOf knows open the pose editor.
        if (name == null) return;
        mc.func_71373_a(new GuiItemPoseEditor(held, name));
    }

    @Override
    public void keyUp(EnumSet<TickType> types, KeyBinding kb, boolean tickEnd) { }

    @Override
    public EnumSet<TickType> ticks() { return EnumSet.of(TickType.CLIENT); }

    @Override
    public String getLabel() { return "GeckoPoseKeyHandler"; }
}
