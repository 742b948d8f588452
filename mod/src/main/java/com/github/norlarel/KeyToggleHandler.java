package com.github.norlarel;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.event.ForgeSubscribe;

import org.lwjgl.input.Keyboard;

/**
 * Открывает экран ItemEditorScreen по нажатию клавиши P, если никакой
 * другой экран не открыт. Клавиша опрашивается на RenderGameOverlayEvent.Post / TEXT.
 */
public final class KeyToggleHandler {

    /**
     * P state from the previous TEXT pass, so holding P opens the editor once rather than every
     * frame.
     */
    private boolean prevP = false;

    @ForgeSubscribe
    public void onOverlay(RenderGameOverlayEvent.Post event) {
        if (event.type != RenderGameOverlayEvent.ElementType.TEXT) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null) {
            return;
        }
        // Читаем состояние клавиши напрямую и реагируем только на момент нажатия.
        boolean down = Keyboard.isKeyDown(Keyboard.KEY_P);
        if (down && !prevP && mc.field_71462_r == null) {
            mc.func_71373_a(new ItemEditorScreen());
        }
        // Updated on every TEXT pass, even when no screen was opened, so the next pass sees the
        // current key state.
        prevP = down;
    }
}
