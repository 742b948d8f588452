/*
 * Interactive editor that adjusts PoseConfig values for the item the player holds, for one of four
 * views at a time. Every frame it re-reads the held stack through GeckoItemRegistry and relabels
 * the view and autofit buttons. It then applies wheel and drag input made to the right of the
 * panel, and finally draws the buttons and the current field values. Buttons, the F key and mouse
 * gestures all write through PoseConfig.setItem, keyed by item name and the selected view. The
 * selected view is static, so it carries over between openings of the screen.
 */
package com.github.norlarel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.item.ItemStack;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Экран настройки позиции модели в зависимости от вида: рука, 1 лицо, слот,
 * земля. Предмет в руке читается каждый кадр; поля правятся кнопками
 * "-" / "+" рядом со значением.
 *
 * Управление мышью: ПКМ-тащить — вращать ry/rx (Shift = rz);
 * колесо — размер fit; ЛКМ-тащить — сдвигать tx/ty.
 */
public class ItemEditorScreen extends GuiScreen {

    private static String selectedType = "equipped";   // выбранный вид — общий для всего экрана

    /**
     * The render loop pairs TYPES[i] with TYPE_LABELS[i] and persp[i], so all three must keep the
     * same order and length 4.
     */
    private static final String[] TYPE_LABELS = {"Рука", "1Лицо", "Слот", "Земля"};

    /** Состояние клавиш в прошлом кадре — для отслеживания фронта. */
    private final boolean[] prev = new boolean[256];
    /** Позиция мыши в прошлом кадре — для расчёта дельты. */
    private int lastX = -1, lastY = -1;

    private GuiButton[] persp = new GuiButton[4];
    private GuiButton autofitBtn;

    /** Ширина левой панели с кнопками и текстом — мышь здесь НЕ трогает 3D. */
    private static final int PANEL_W = 170;

    @Override
    public boolean func_73868_f() { return false; }

    @Override
    @SuppressWarnings("unchecked")
    public void func_73866_w_() {
        // Seeds prev with the keys already down when the screen opens, so the P press that opened
        // it is not seen as a new press that closes it at once.
        for (int i = 0; i < prev.length; i++) prev[i] = Keyboard.isKeyDown(i);
        // The list is cleared first so that a repeated init does not stack duplicate buttons.
        this.field_73887_h.clear();
        for (int i = 0; i < 4; i++) {
            // Ids 20..23 map to PoseConfig.TYPES[id - 20]. The action handler depends on this
            // range.
            this.persp[i] = new GuiButton(20 + i, 4 + i * 41, 18, 40, 18, TYPE_LABELS[i]);
            this.field_73887_h.add(this.persp[i]);
        }
        // Row i sits at y = 44 + 18*i, so the third field is at 80; the render method draws labels
        // with the same y0 and rh plus 4, so both places must change together.
        int y0 = 44, rh = 18;
        String[] f = PoseConfig.FIELDS;
        for (int i = 0; i < f.length; i++) {
            final int y = y0 + i * rh;
            // The - and + buttons for field i get ids 100+i and 200+i; the action handler maps
            // them back to an index and accepts only indexes 0 to 7.
            this.field_73887_h.add(new GuiButton(100 + i, 110, y, 24, 16, "-"));
            this.field_73887_h.add(new GuiButton(200 + i, 140, y, 24, 16, "+"));
        }
        // The autofit, reset, save and exit buttons start two pixels below the last field row.
        final int yb = y0 + f.length * rh + 2;
        this.autofitBtn = new GuiButton(30, 4, yb, 160, 18, "autofit");
        this.field_73887_h.add(this.autofitBtn);
        this.field_73887_h.add(new GuiButton(31, 4, yb + 20, 50, 18, "Сброс"));
        this.field_73887_h.add(new GuiButton(32, 58, yb + 20, 52, 18, "Сохр"));
        this.field_73887_h.add(new GuiButton(33, 114, yb + 20, 50, 18, "Выход"));
    }

    @Override
    protected void func_73875_a(GuiButton b) {
        // held is resolved before the id checks, but only reset, autofit and the field buttons
        // need it; view, exit and save also work with an empty hand.
        String[] held = held();
        if (b.field_73741_f >= 20 && b.field_73741_f <= 23) {
            selectedType = PoseConfig.TYPES[b.field_73741_f - 20];
            return;
        }
        if (b.field_73741_f == 33) { close(); return; }
        if (b.field_73741_f == 32) { PoseConfig.save(); return; }
        if (held == null) return;
        String name = held[0], cat = held[1];
        if (b.field_73741_f == 31) { PoseConfig.clearItem(name, selectedType); return; }
        if (b.field_73741_f == 30) {
            // Тумблер autofit: из любого значения — в противоположное.
            float v = PoseConfig.fi(name, cat, selectedType, "autofit", 1f);
            PoseConfig.setItem(name, selectedType, "autofit", (v != 0f) ? 0f : 1f);
            return;
        }
        boolean minus = b.field_73741_f >= 100 && b.field_73741_f < 108;
        boolean plus  = b.field_73741_f >= 200 && b.field_73741_f < 208;
        if (minus || plus) {
            int idx = minus ? b.field_73741_f - 100 : b.field_73741_f - 200;
            String field = PoseConfig.FIELDS[idx];
            // Rotation fields step by 5 and the others by 0.05; Shift multiplies by 4, so Shift
            // with - adds -20 to ry or -0.2 to tx.
            float step = stepFor(field) * (shift() ? 4f : 1f) * (minus ? -1f : 1f);
            PoseConfig.setItem(name, selectedType, field, PoseConfig.effItem(name, cat, selectedType, field) + step);
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partial) {
        Minecraft mc = Minecraft.func_71410_x();
        String[] held = held();

        // Кнопки видов — подсветить выбранную через префикс.
        for (int i = 0; i < 4; i++) {
            persp[i].field_73744_e = (PoseConfig.TYPES[i].equals(selectedType) ? "> " : "") + TYPE_LABELS[i];
        }
        // The autofit label is refreshed only while a registered item is held; otherwise it keeps
        // its last text.
        if (held != null) {
            float af = PoseConfig.fi(held[0], held[1], selectedType, "autofit", 1f);
            autofitBtn.field_73744_e = "autofit: " + (af != 0f ? "ВКЛ (F)" : "выкл");
        }

        // edge keeps a held P from closing the screen on later frames; returning here skips
        // drawing for this frame.
        if (edge(Keyboard.KEY_P)) { close(); return; }

        // Мышь — по зоне. Левая панель (mouseX <= PANEL_W) — НЕ 3D-редактор,
        // там только кнопки/текст. Правее панели (mouseX > PANEL_W) — колесо/drag.
        if (held != null) handleMouseInWorld(mouseX, mouseY, held[0], held[1]);

        // Mouse input was applied before this draw, so the values drawn below already include this
        // frame's drag.
        super.func_73863_a(mouseX, mouseY, partial);
        int white = 0xFFFFFF, yellow = 0xFFFF55, gray = 0xAAAAAA;
        // Without a registered item in hand, only the hint is drawn; field values and mouse help
        // are skipped.
        if (held == null) {
            mc.field_71466_p.func_78261_a("Возьми предмет в руку", 4, 4, gray);
            return;
        }
        mc.field_71466_p.func_78261_a("Предмет: " + held[0] + " [" + held[1] + "]", 4, 4, yellow);
        String[] f = PoseConfig.FIELDS;
        int y0 = 44, rh = 18;
        for (int i = 0; i < f.length; i++) {
            int y = y0 + i * rh + 4;
            mc.field_71466_p.func_78261_a(f[i], 6, y, white);
            mc.field_71466_p.func_78261_a(round(PoseConfig.effItem(held[0], held[1], selectedType, f[i])), 40, y, yellow);
        }
        // Подсказка по мыши — справа от панели.
        mc.field_71466_p.func_78261_a("Мышь (правее панели):", PANEL_W + 6, 4, gray);
        mc.field_71466_p.func_78261_a("ЛКМ-тащить = двигать", PANEL_W + 6, 16, gray);
        mc.field_71466_p.func_78261_a("ПКМ-тащить = вращать (Shift=rz)", PANEL_W + 6, 28, gray);
        mc.field_71466_p.func_78261_a("колесо = размер", PANEL_W + 6, 40, gray);
    }

    private void handleMouseInWorld(int mouseX, int mouseY, String name, String cat) {
        boolean inWorld = mouseX > PANEL_W;
        boolean shift = shift();
        // Колесо
        int wheel = Mouse.getDWheel();
        if (wheel != 0 && inWorld) {
            float v = PoseConfig.effItem(name, cat, selectedType, "fit") + (wheel > 0 ? 0.05f : -0.05f);
            // fit never drops below 0.05: from 0.07, one notch down gives 0.02, which is clamped
            // to 0.05.
            if (v < 0.05f) v = 0.05f;
            PoseConfig.setItem(name, selectedType, "fit", v);
        }
        // Drag
        boolean lmb = Mouse.isButtonDown(0);
        boolean rmb = Mouse.isButtonDown(1);
        boolean any = (lmb || rmb) && inWorld;
        // lastX == -1 marks the first frame of a drag; that frame only records the position, so
        // the model does not jump by the distance from a stale position.
        if (any && lastX != -1) {
            int dx = mouseX - lastX;
            int dy = mouseY - lastY;
            if (dx != 0 || dy != 0) {
                // The left button wins when both are held; moving 20 px right and 10 px up adds
                // 0.2 to tx and 0.1 to ty, because screen y grows downward.
                if (lmb) {
                    PoseConfig.setItem(name, selectedType, "tx",
                            PoseConfig.effItem(name, cat, selectedType, "tx") + dx * 0.01f);
                    PoseConfig.setItem(name, selectedType, "ty",
                            PoseConfig.effItem(name, cat, selectedType, "ty") - dy * 0.01f);
                } else if (shift) {
                    // Rotation uses 0.5 per pixel: a 10 px horizontal drag adds 5 to rz with Shift
                    // or to ry without it, and vertical movement changes rx.
                    PoseConfig.setItem(name, selectedType, "rz",
                            PoseConfig.effItem(name, cat, selectedType, "rz") + dx * 0.5f);
                } else {
                    PoseConfig.setItem(name, selectedType, "ry",
                            PoseConfig.effItem(name, cat, selectedType, "ry") + dx * 0.5f);
                    PoseConfig.setItem(name, selectedType, "rx",
                            PoseConfig.effItem(name, cat, selectedType, "rx") + dy * 0.5f);
                }
            }
        }
        // Releasing both buttons or moving onto the panel resets the sentinel, so coming back
        // starts a fresh drag.
        if (any) { lastX = mouseX; lastY = mouseY; }
        else { lastX = -1; lastY = -1; }
    }

    @Override
    protected void func_73869_a(char c, int key) {
        // F toggles autofit the same way as button 30.
        if (key == Keyboard.KEY_ESCAPE) { close(); return; }
        if (key == Keyboard.KEY_F) {
            String[] h = held();
            if (h != null) {
                float v = PoseConfig.fi(h[0], h[1], selectedType, "autofit", 1f);
                PoseConfig.setItem(h[0], selectedType, "autofit", (v != 0f) ? 0f : 1f);
            }
        }
    }

    private static float stepFor(String field) {
        if ("rx".equals(field) || "ry".equals(field) || "rz".equals(field)) return 5f;
        return 0.05f;
    }

    private static boolean shift() {
        return Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
    }

    private String[] held() {
        Minecraft mc = Minecraft.func_71410_x();
        // Returns {name, category} only for stacks whose item id GeckoItemRegistry recorded; null
        // for no player, an empty hand or any other item.
        if (mc.field_71439_g == null) return null;
        ItemStack st = mc.field_71439_g.field_71071_by.func_70448_g();
        if (st == null) return null;
        String name = GeckoItemRegistry.nameOf(st.field_77993_c);
        if (name == null) return null;
        return new String[]{name, GeckoItemRegistry.categoryOf(st.field_77993_c)};
    }

    private boolean edge(int key) {
        boolean down = Keyboard.isKeyDown(key);
        // Keys outside 0..255 have no history, so for them was is always false and every held
        // frame counts as a press.
        boolean was = key >= 0 && key < prev.length && prev[key];
        // prev is updated on every call, so each key should be checked through edge at most once
        // per frame.
        if (key >= 0 && key < prev.length) prev[key] = down;
        return down && !was;
    }

    private void close() {
        // Passing null to the same call that KeyToggleHandler uses to open the screen closes it.
        Minecraft.func_71410_x().func_71373_a(null);
    }

    private static String round(float v) {
        // Rounds to two decimals: 0.126 becomes 12.6, then 13, then 0.13.
        return String.valueOf(Math.round(v * 100f) / 100f);
    }
}
