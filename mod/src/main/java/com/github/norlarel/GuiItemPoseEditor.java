/*
 * A client screen for editing how one item stack is posed in each render type: translation,
 * rotation and scale. The poses array holds one working pose per render type, and savedSnapshot
 * holds copies taken at load or at the last save, so comparing the two gives the unsaved state.
 * Tab, arrow, copy and action buttons are told apart by ID range in the click handler. Typing,
 * label scrubbing and arrow steps all change the active pose and then push it to ItemPoseConfig's
 * live preview, which the preview pane renders. Closing with unsaved changes sets confirmingClose,
 * which blocks other input until a choice is made in the overlay drawn on top of everything.
 */
package com.github.norlarel;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

import org.lwjgl.opengl.GL11;

public class GuiItemPoseEditor extends GuiScreen {

    /**
     * Tab index i selects RENDER_TYPES[i] and poses[i], so these arrays must match RENDER_TYPES in
     * order and length.
     */
    private static final String[] TAB_LABELS = {
            "3-е лицо", "Блок (3л)", "1-е лицо", "Блок (1л)", "Инвентарь", "На земле"
    };
    private static final String[] TAB_LABELS_SHORT = {
            "3л", "Блок3л", "1л", "Блок1л", "Инв", "Земля"
    };

    private static final String[] GROUP_LABELS = {"Позиция", "Поворот", "Масштаб"};

    /**
     * Maps each group in GROUP_LABELS to a run of field indices: position is fields 0-2, rotation
     * 3-5 and scale 6.
     */
    private static final int[] GROUP_FIELD_START = {0, 3, 6};
    private static final int[] GROUP_FIELD_COUNT = {3, 3, 1};

    private static final String[] FIELD_AXIS = {"X", "Y", "Z", "X", "Y", "Z", ""};

    /**
     * Change per arrow click for each field index before stepMultiplier is applied: 0.02 units for
     * position, 5 degrees for rotation, 0.05 for scale.
     */
    private static final float[] FIELD_STEP = {0.02f, 0.02f, 0.02f, 5f, 5f, 5f, 0.05f};
    /**
     * Change per pixel of horizontal drag on a field label. A 50 px drag gives 0.2 on a position
     * field, 50 on a rotation field and 0.5 on scale.
     */
    private static final float[] SCRUB_PER_PIXEL = {0.004f, 0.004f, 0.004f, 1f, 1f, 1f, 0.01f};

    private final ItemStack stack;
    private final String itemName;
    private final ItemPoseConfig.Pose[] poses = new ItemPoseConfig.Pose[ItemPoseConfig.RENDER_TYPES.length];
    /**
     * Copies taken at load and at each save; isDirty compares them field by field against poses.
     */
    private ItemPoseConfig.Pose[] savedSnapshot = new ItemPoseConfig.Pose[ItemPoseConfig.RENDER_TYPES.length];
    private int activeTab = 0;

    private final GuiTextField[] fields = new GuiTextField[7];
    /**
     * Top-left corners of the axis labels, filled during layout and used for hit testing in
     * labelAt and for drawing.
     */
    private final int[] labelX = new int[7];
    private final int[] labelY = new int[7];
    private static final int LABEL_W = 16;
    private static final int LABEL_H = 14;

    private float camYaw = 0f;
    private float camPitch = 0f;
    /**
     * Preview pixels per model unit; the wheel keeps it within 10..300.
     */
    private float camZoom = 60f;
    private boolean orbiting = false;
    private int orbitLastX, orbitLastY;

    /**
     * Index of the field whose label is being dragged, or -1 when no drag is active.
     */
    private int scrubField = -1;
    private int scrubStartX;
    private float scrubStartValue;
    private boolean scrubMoved;
    /**
     * Translation captured when a drag starts on a position label. Each drag event rebuilds all
     * three values from these plus the total offset, so deltas never pile up.
     */
    private float scrubStartTx, scrubStartTy, scrubStartTz;

    /**
     * While true, buttons, field typing and zoom are ignored, and mouse clicks go only to
     * handleConfirmClick.
     */
    private boolean confirmingClose = false;

    private int previewX, previewY, previewW, previewH;
    private int panelX, panelRight;

    /**
     * Confirm-button corners are written each time the overlay is drawn and read by
     * handleConfirmClick, so hits use the last drawn layout.
     */
    private int confirmSaveX, confirmSaveY;
    private int confirmDiscardX, confirmDiscardY;
    private int confirmCancelX, confirmCancelY;
    private static final int CONFIRM_BTN_W = 110;
    private static final int CONFIRM_BTN_H = 20;

    public GuiItemPoseEditor(ItemStack stack, String itemName) {
        this.stack = stack;
        this.itemName = itemName;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void func_73866_w_() {
        // A resize runs this again; the poses are loaded only the first time, so edits survive it.
        for (int i = 0; i < poses.length && poses[i] == null; i++) {
            poses[i] = ItemPoseConfig.get(itemName, ItemPoseConfig.RENDER_TYPES[i]);
            savedSnapshot[i] = poses[i].copy();
        }

        previewX = 12;
        previewY = 12;
        // The preview keeps a 12 px margin and ends 12 px short of the centre divider.
        previewW = this.field_73880_f / 2 - 24;
        previewH = this.field_73881_g - 24;

        this.panelX = this.field_73880_f / 2 + 4;
        this.panelRight = this.field_73880_f - 12;

        // The list is rebuilt from scratch here, so clearing it first keeps buttons from piling up
        // when this runs again.
        this.field_73887_h.clear();

        int tabY = 12;
        // Tabs share the panel width evenly. For a 480-wide screen, panelX is 244, panelRight is
        // 468, and each tab gets 224 / 6 = 37 px.
        int tabW = (panelRight - panelX) / TAB_LABELS.length;
        for (int i = 0; i < TAB_LABELS.length; i++) {
            this.field_73887_h.add(new GuiButton(200 + i,
                    panelX + i * tabW, tabY, tabW - 2, 18, TAB_LABELS[i]));
        }

        int fieldW = 74;
        int arrowW = 18;
        int fieldPadding = 4;
        FontRenderer fr = field_73886_k;
        // Vertical layout is mirrored in drawFieldsPanel, so any change here has to be made there
        // too. Starting at 38, the fields land at y 50, 72, 94 (position), 132, 154, 176
        // (rotation) and 214 (scale), and y ends at 240.
        int y = tabY + 18 + 8;
        for (int g = 0; g < GROUP_LABELS.length; g++) {
            y += 12;
            int start = GROUP_FIELD_START[g];
            int count = GROUP_FIELD_COUNT[g];
            for (int k = 0; k < count; k++) {
                int idx = start + k;
                labelX[idx] = panelX;
                labelY[idx] = y;

                GuiTextField tf = new GuiTextField(fr, panelX + LABEL_W + fieldPadding, y - 1, fieldW, 16);
                // Limits each text field to 16 characters.
                tf.func_73804_f(16);
                fields[idx] = tf;

                this.field_73887_h.add(new GuiButton(300 + idx,
                        panelX + LABEL_W + fieldPadding + fieldW + 4, y - 2, arrowW, 18, "-"));
                this.field_73887_h.add(new GuiButton(400 + idx,
                        panelX + LABEL_W + fieldPadding + fieldW + 4 + arrowW + 2, y - 2, arrowW, 18, "+"));

                y += 22;
            }
            y += 4;
        }

        // The text fields were just recreated empty, so they are refilled from the active pose
        // here.
        refreshFieldsFromPose();

        int copyY = y + 6;
        // The width left after five 2 px gaps is split across the six copy buttons.
        int copyTotalW = (panelRight - panelX - (TAB_LABELS.length - 1) * 2);
        int copyBtnW = copyTotalW / TAB_LABELS.length;
        for (int i = 0; i < TAB_LABELS.length; i++) {
            this.field_73887_h.add(new GuiButton(500 + i,
                    panelX + i * (copyBtnW + 2), copyY + 12, copyBtnW, 16,
                    "→ " + TAB_LABELS_SHORT[i]));
        }
        updateCopyButtonsEnabled();

        // Two rows of action buttons sit 46 px above the bottom, leaving the last 20 px for the
        // unsaved-changes notice.
        int bottomY = this.field_73881_g - 46;
        this.field_73887_h.add(new GuiButton(100, panelX, bottomY, 90, 20, "Сохранить"));
        this.field_73887_h.add(new GuiButton(101, panelX + 96, bottomY, 90, 20, "Сброс вкладки"));
        this.field_73887_h.add(new GuiButton(103, panelX + 192, bottomY, 90, 20, "Сброс всех"));
        this.field_73887_h.add(new GuiButton(102, panelX, bottomY + 24, 90, 20, "Закрыть"));
        this.field_73887_h.add(new GuiButton(104, panelX + 96, bottomY + 24, 90, 20, "Камера анфас"));

        // Publishes the active pose and the blocking flag right away, so the preview matches the
        // selected tab from the first frame.
        pushLivePreview();
        updateForceBlockingPreview();
    }

    @Override
    public void func_73874_b() {
        // Drops the live preview and the forced blocking flag, so rendering outside the editor
        // stops using the pose being edited.
        super.func_73874_b();
        ItemPoseConfig.clearLivePreview();
        ItemPoseConfig.setForceBlockingPreview(false);
    }

    /**
     * Включает принудительный blocking-рендер, пока активна вкладка с render-type *_blocking.
     */
    private void updateForceBlockingPreview() {
        ItemPoseConfig.setForceBlockingPreview(ItemPoseConfig.RENDER_TYPES[activeTab].endsWith("_blocking"));
    }

    private ItemPoseConfig.Pose current() {
        // The working pose object for the active tab. Edits change it in place.
        return poses[activeTab];
    }

    private void refreshFieldsFromPose() {
        ItemPoseConfig.Pose p = current();
        // Value order matches field indices 0-6.
        float[] v = {p.tx, p.ty, p.tz, p.rx, p.ry, p.rz, p.scale};
        for (int i = 0; i < 7; i++) {
            fields[i].func_73782_a(fmt(v[i]));
        }
    }

    private static String fmt(float v) {
        // Rounds to three decimals for display. 1.23456 becomes round(1234.56) = 1235, then 1.235.
        float r = Math.round(v * 1000f) / 1000f;
        return String.valueOf(r);
    }

    /** Отправляет редактируемую позу (для активной вкладки) в общий live-preview хранилище рендера. */
    private void pushLivePreview() {
        // Passes the working object itself, so every edit path calls this again after changing
        // fields.
        ItemPoseConfig.setLivePreview(itemName, ItemPoseConfig.RENDER_TYPES[activeTab], current());
    }

    private void setField(int index, float value) {
        ItemPoseConfig.Pose p = current();
        // An index outside 0-6 changes nothing but still pushes the preview.
        switch (index) {
            case 0:
                p.tx = value;
                break;
            case 1:
                p.ty = value;
                break;
            case 2:
                p.tz = value;
                break;
            case 3:
                p.rx = value;
                break;
            case 4:
                p.ry = value;
                break;
            case 5:
                p.rz = value;
                break;
            case 6:
                p.scale = value;
                break;
        }
        pushLivePreview();
    }

    private void stepField(int index, float delta) {
        // Position steps move along the chosen screen axis as seen through the live rotation, so
        // all three translation values can change at once. Rotation and scale, or position with no
        // usable rotation, fall back to plain addition.
        if (index <= 2) {
            float[] dir = screenAxisLocalDirection(index);
            if (dir != null) {
                ItemPoseConfig.Pose p = current();
                p.tx += dir[0] * delta;
                p.ty += dir[1] * delta;
                p.tz += dir[2] * delta;
                pushLivePreview();
                return;
            }
        }
        setField(index, getField(index) + delta);
    }

    private float getField(int index) {
        ItemPoseConfig.Pose p = current();
        switch (index) {
            case 0:
                return p.tx;
            case 1:
                return p.ty;
            case 2:
                return p.tz;
            case 3:
                return p.rx;
            case 4:
                return p.ry;
            case 5:
                return p.rz;
            // Any index other than 0-5 reads scale.
            default:
                return p.scale;
        }
    }

    private static float stepMultiplier() {
        boolean shift = org.lwjgl.input.Keyboard.isKeyDown(org.lwjgl.input.Keyboard.KEY_LSHIFT)
                || org.lwjgl.input.Keyboard.isKeyDown(org.lwjgl.input.Keyboard.KEY_RSHIFT);
        boolean ctrl = org.lwjgl.input.Keyboard.isKeyDown(org.lwjgl.input.Keyboard.KEY_LCONTROL)
                || org.lwjgl.input.Keyboard.isKeyDown(org.lwjgl.input.Keyboard.KEY_RCONTROL);
        // Shift takes priority when both are held. Shift with plus on a position field steps 0.02
        // × 5 = 0.1; Ctrl with plus on rotation steps 5 × 0.2 = 1 degree.
        if (shift) return 5.0f;
        else if (ctrl) return 0.2f;
        else return 1.0f;
    }

    private boolean isDirty() {
        for (int i = 0; i < poses.length; i++) {
            // Exact float comparison, so any change counts, even one typed back to a nearly equal
            // value.
            if (!poseEquals(poses[i], savedSnapshot[i])) return true;
        }
        return false;
    }

    private static boolean poseEquals(ItemPoseConfig.Pose a, ItemPoseConfig.Pose b) {
        return a.tx == b.tx && a.ty == b.ty && a.tz == b.tz
                && a.rx == b.rx && a.ry == b.ry && a.rz == b.rz
                && a.scale == b.scale;
    }

    private void requestClose() {
        if (isDirty()) {
            confirmingClose = true;
        } else {
            // Nothing is unsaved, so the screen is closed at once with no prompt.
            this.field_73882_e.func_71373_a(null);
        }
    }

    private void saveAll() {
        for (int i = 0; i < poses.length; i++) {
            // Writes every render type, not just the active tab, and then re-snapshots so isDirty
            // turns false.
            ItemPoseConfig.set(itemName, ItemPoseConfig.RENDER_TYPES[i], poses[i]);
            savedSnapshot[i] = poses[i].copy();
        }
    }

    private void updateCopyButtonsEnabled() {
        for (Object o : this.field_73887_h) {
            GuiButton b = (GuiButton) o;
            if (b.field_73741_f >= 500 && b.field_73741_f < 500 + TAB_LABELS.length) {
                // Disables only the copy button whose target is the active tab, since copying a
                // pose onto itself does nothing. With activeTab 2, button 502 is turned off.
                b.field_73742_g = (b.field_73741_f - 500) != activeTab;
            }
        }
    }

    @Override
    protected void func_73875_a(GuiButton button) {
        // Blocks every button while the close confirmation is showing.
        if (confirmingClose) return;
        if (button.field_73741_f >= 200 && button.field_73741_f < 200 + TAB_LABELS.length) {
            // Switching tabs must refresh the fields, the live preview, the copy buttons and the
            // blocking flag together, or they would still show the previous tab.
            activeTab = button.field_73741_f - 200;
            refreshFieldsFromPose();
            pushLivePreview();
            updateCopyButtonsEnabled();
            updateForceBlockingPreview();
        } else if (button.field_73741_f >= 300 && button.field_73741_f < 300 + 7) {
            int idx = button.field_73741_f - 300;
            // Minus and plus share stepField; minus passes the negated step.
            stepField(idx, -FIELD_STEP[idx] * stepMultiplier());
            // Refreshes all fields because a position step can change all three translation
            // values.
            refreshFieldsFromPose();
        } else if (button.field_73741_f >= 400 && button.field_73741_f < 400 + 7) {
            int idx = button.field_73741_f - 400;
            stepField(idx, FIELD_STEP[idx] * stepMultiplier());
            refreshFieldsFromPose();
        } else if (button.field_73741_f >= 500 && button.field_73741_f < 500 + TAB_LABELS.length) {
            int target = button.field_73741_f - 500;
            if (target != activeTab) {
                // Stores copy() rather than the active object, so the two tabs do not share one
                // pose. The active tab's fields and preview stay the same.
                poses[target] = current().copy();
            }
        } else if (button.field_73741_f == 100) {
            saveAll();
        } else if (button.field_73741_f == 101) {
            // Resets only the active tab to a new default pose; the snapshot is untouched, so the
            // change shows as unsaved.
            poses[activeTab] = new ItemPoseConfig.Pose();
            refreshFieldsFromPose();
            pushLivePreview();
        } else if (button.field_73741_f == 103) {
            // Replaces every tab's pose, but only the active one needs a field and preview
            // refresh.
            for (int i = 0; i < poses.length; i++) poses[i] = new ItemPoseConfig.Pose();
            refreshFieldsFromPose();
            pushLivePreview();
        } else if (button.field_73741_f == 102) {
            requestClose();
        } else if (button.field_73741_f == 104) {
            // Resets the orbit angles only; zoom stays as it is.
            camYaw = 0f;
            camPitch = 0f;
        }
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        if (confirmingClose) {
            // In confirm mode Escape cancels the prompt, and every other key is swallowed.
            if (keyCode == org.lwjgl.input.Keyboard.KEY_ESCAPE) confirmingClose = false;
            return;
        }
        // Only the first focused field gets the key. Escape and Enter leave the field instead of
        // closing the screen.
        for (int i = 0; i < fields.length; i++) {
            GuiTextField tf = fields[i];
            if (tf.func_73806_l()) {
                if (keyCode == org.lwjgl.input.Keyboard.KEY_ESCAPE
                        || keyCode == org.lwjgl.input.Keyboard.KEY_RETURN) {
                    tf.func_73796_b(false);
                    return;
                }
                tf.func_73802_a(typedChar, keyCode);
                try {
                    // Accepts a comma as the decimal mark. Text that does not parse yet, such as
                    // "-" or an empty field, throws and is ignored, so the pose keeps its last
                    // valid value while typing.
                    float v = Float.parseFloat(tf.func_73781_b().replace(",", "."));
                    setField(i, v);
                } catch (NumberFormatException ignored) {
                }
                return;
            }
        }
        // Escape with no field focused goes through the same dirty check as the close button.
        if (keyCode == org.lwjgl.input.Keyboard.KEY_ESCAPE) requestClose();
    }


    @Override
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        if (confirmingClose) {
            handleConfirmClick(mouseX, mouseY, button);
            return;
        }
        // The superclass call runs first so buttons react before the fields and drag logic see the
        // click.
        super.func_73864_a(mouseX, mouseY, button);

        boolean anyFieldFocused = false;
        for (GuiTextField tf : fields) {
            tf.func_73793_a(mouseX, mouseY, button);
            if (tf.func_73806_l()) anyFieldFocused = true;
        }
        // A click that focused a field starts neither a scrub nor an orbit.
        if (anyFieldFocused) return;

        if (button == 0) {
            int labelIdx = labelAt(mouseX, mouseY);
            if (labelIdx >= 0) {
                scrubField = labelIdx;
                scrubStartX = mouseX;
                scrubStartValue = getField(labelIdx);
                // Position labels also record the full translation, since a drag along a screen
                // axis may move all three components.
                if (labelIdx <= 2) {
                    ItemPoseConfig.Pose p = current();
                    scrubStartTx = p.tx;
                    scrubStartTy = p.ty;
                    scrubStartTz = p.tz;
                }
                scrubMoved = false;
                return;
            }
            if (isInsidePreview(mouseX, mouseY)) {
                orbiting = true;
                orbitLastX = mouseX;
                orbitLastY = mouseY;
            }
        }
    }

    private int labelAt(int x, int y) {
        for (int i = 0; i < 7; i++) {
            if (fields[i] == null) continue;
            // The hit box starts 2 px above the label row and is 16 × 14. A label at y 50 catches
            // y 48..61.
            if (x >= labelX[i] && x < labelX[i] + LABEL_W
                    && y >= labelY[i] - 2 && y < labelY[i] - 2 + LABEL_H) return i;
        }
        return -1;
    }

    @Override
    protected void func_73879_b(int mouseX, int mouseY, int state) {
        super.func_73879_b(mouseX, mouseY, state);
        // Releasing any button ends both orbit and scrub.
        orbiting = false;
        scrubField = -1;
    }

    @Override
    protected void func_85041_a(int mouseX, int mouseY, int button, long timeSinceLastClick) {
        super.func_85041_a(mouseX, mouseY, button, timeSinceLastClick);
        if (orbiting) {
            // Each pixel of drag turns the camera 0.6 degrees. Pitch stops at ±89 so the view
            // never flips over the top.
            camYaw += (mouseX - orbitLastX) * 0.6f;
            camPitch += (mouseY - orbitLastY) * 0.6f;
            if (camPitch > 89f) camPitch = 89f;
            if (camPitch < -89f) camPitch = -89f;
            orbitLastX = mouseX;
            orbitLastY = mouseY;
        }
        if (scrubField >= 0) {
            int dx = mouseX - scrubStartX;
            // Drags of more than 2 px set scrubMoved.
            if (Math.abs(dx) > 2) scrubMoved = true;
            // Delta is measured from the drag start, not the previous event, so holding Shift or
            // Ctrl mid-drag rescales the whole drag so far.
            float delta = dx * SCRUB_PER_PIXEL[scrubField] * stepMultiplier();
            if (scrubField <= 2) {
                float[] dir = screenAxisLocalDirection(scrubField);
                if (dir != null) {
                    ItemPoseConfig.Pose p = current();
                    p.tx = scrubStartTx + dir[0] * delta;
                    p.ty = scrubStartTy + dir[1] * delta;
                    p.tz = scrubStartTz + dir[2] * delta;
                    pushLivePreview();
                } else {
                    setField(scrubField, scrubStartValue + delta);
                }
            } else {
                setField(scrubField, scrubStartValue + delta);
            }
            // Keeps the text fields showing the values being scrubbed.
            refreshFieldsFromPose();
        }
    }

    /**
     * Возвращает единичный вектор в локальном пространстве предмета (пространстве tx/ty/tz),
     * соответствующий экранной оси {@code screenAxis} (0=X, 1=Y, 2=Z). Вычисляется через
     * обратную матрицу текущего поворота предмета — решение R·localAxis = screenAxis.
     * Возвращает null, если нет активной live-позы или матрица вырождена; тогда вызывающая
     * сторона меняет значение поля напрямую.
     */
    private static float[] screenAxisLocalDirection(int screenAxis) {
        float[] m = ItemPoseConfig.getLiveRotationOrNull();
        if (m == null) return null;
        // The array is read column-major: m[0], m[4], m[8] form row 0 of the 3×3 rotation part.
        float m00 = m[0], m01 = m[4], m02 = m[8];
        float m10 = m[1], m11 = m[5], m12 = m[9];
        float m20 = m[2], m21 = m[6], m22 = m[10];
        float det = m00 * (m11 * m22 - m12 * m21) - m01 * (m10 * m22 - m12 * m20) + m02 * (m10 * m21 - m11 * m20);
        // A determinant near zero means no inverse; returning null makes callers edit the raw
        // field.
        if (Math.abs(det) < 1e-8f) return null;

        float lx, ly, lz;
        if (screenAxis == 0) {
            // Each branch is one column of the adjugate divided by det, so it equals inverse ×
            // unit axis. With the identity matrix, det is 1 and axis 0 gives (1, 0, 0), so
            // stepping X changes only tx.
            lx = (m11 * m22 - m12 * m21) / det;
            ly = (m12 * m20 - m10 * m22) / det;
            lz = (m10 * m21 - m11 * m20) / det;
        } else if (screenAxis == 1) {
            lx = (m02 * m21 - m01 * m22) / det;
            ly = (m00 * m22 - m02 * m20) / det;
            lz = (m01 * m20 - m00 * m21) / det;
        } else {
            lx = (m01 * m12 - m02 * m11) / det;
            ly = (m02 * m10 - m00 * m12) / det;
            lz = (m00 * m11 - m01 * m10) / det;
        }
        float len = (float) Math.sqrt(lx * lx + ly * ly + lz * lz);
        if (len < 1e-6f) return null;
        // Normalised so one step moves the same distance whatever scale the matrix holds.
        return new float[]{lx / len, ly / len, lz / len};
    }

    @Override
    public void func_73867_d() {
        super.func_73867_d();
        int wheel = org.lwjgl.input.Mouse.getEventDWheel();
        if (wheel != 0 && !confirmingClose) {
            // A wheel delta of 120 lowers camZoom by 6, so scrolling up zooms in.
            camZoom -= wheel * 0.05f;
            if (camZoom < 10f) camZoom = 10f;
            if (camZoom > 300f) camZoom = 300f;
        }
    }

    private boolean isInsidePreview(int x, int y) {
        // Inclusive on both ends, so the bottom and right edge pixels also start an orbit.
        return x >= previewX && x <= previewX + previewW
                && y >= previewY && y <= previewY + previewH;
    }

    private void handleConfirmClick(int mouseX, int mouseY, int button) {
        // Only the left button acts; right and middle clicks leave the prompt open.
        if (button != 0) return;
        if (hit(mouseX, mouseY, confirmSaveX, confirmSaveY)) {
            saveAll();
            confirmingClose = false;
            // Saves first, then closes, so the dirty check in requestClose is not run again.
            this.field_73882_e.func_71373_a(null);
        } else if (hit(mouseX, mouseY, confirmDiscardX, confirmDiscardY)) {
            confirmingClose = false;
            this.field_73882_e.func_71373_a(null);
        } else if (hit(mouseX, mouseY, confirmCancelX, confirmCancelY)) {
            confirmingClose = false;
        }
    }

    private static boolean hit(int mx, int my, int bx, int by) {
        return mx >= bx && mx < bx + CONFIRM_BTN_W && my >= by && my < by + CONFIRM_BTN_H;
    }

    private void drawConfirmOverlay() {
        // Covers the whole screen in translucent black before the dialog box is drawn.
        func_73734_a(0, 0, this.field_73880_f, this.field_73881_g, 0x99000000);

        int boxW = 360;
        int boxH = 100;
        int bx = (this.field_73880_f - boxW) / 2;
        int by = (this.field_73881_g - boxH) / 2;

        func_73734_a(bx, by, bx + boxW, by + boxH, 0xEE1E1E1E);
        func_73734_a(bx, by, bx + boxW, by + 1, 0xFF666666);
        func_73734_a(bx, by + boxH - 1, bx + boxW, by + boxH, 0xFF666666);

        this.field_73886_k.func_78276_b("Есть несохранённые изменения позы.", bx + 12, by + 12, 0xFFFFFF);

        // Buttons sit at bx+12, bx+130 and bx+248, each 110 wide with 8 px gaps. The last one ends
        // at bx+358, inside the 360 px box.
        confirmSaveX = bx + 12;
        confirmSaveY = by + boxH - 32;
        confirmDiscardX = bx + 12 + CONFIRM_BTN_W + 8;
        confirmDiscardY = confirmSaveY;
        confirmCancelX = bx + 12 + 236;
        confirmCancelY = confirmSaveY;

        drawConfirmButton(confirmSaveX, confirmSaveY, "Сохранить и выйти");
        drawConfirmButton(confirmDiscardX, confirmDiscardY, "Выйти без сохранения");
        drawConfirmButton(confirmCancelX, confirmCancelY, "Отмена");
    }

    private void drawConfirmButton(int x, int y, String label) {
        func_73734_a(x, y, x + CONFIRM_BTN_W, y + CONFIRM_BTN_H, 0xFF3A3A3A);
        int tw = field_73886_k.func_78256_a(label);
        final int max = CONFIRM_BTN_W - 8;
        // Labels wider than 102 px are shrunk to fit. A 150 px label is drawn at scale 0.68.
        float scale = tw > max ? (float) max / tw : 1f;
        GL11.glPushMatrix();
        GL11.glTranslatef(x + CONFIRM_BTN_W / 2f, y + 6, 0f);
        GL11.glScalef(scale, scale, 1f);
        // Drawing at -tw/2 after translating to the button centre keeps the scaled text centred.
        field_73886_k.func_78276_b(label, -tw / 2, 0, 0xFFFFFF);
        GL11.glPopMatrix();
    }


    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Draw order matters: preview, panel, captions, then buttons through the superclass, and
        // the confirm overlay last so it covers all of them.
        this.func_73873_v_();

        func_73734_a(previewX, previewY, previewX + previewW, previewY + previewH, 0xFF1E1E1E);
        drawPreview();
        // Tabs that show a player doll skip the small corner reference figure.
        if (!isPlayerHeldTab()) {
            drawPlayerReference();
        }

        // A 2 px vertical divider down the middle of the screen.
        func_73734_a(this.field_73880_f / 2 - 2, 12, this.field_73880_f / 2, this.field_73881_g - 12, 0xFF444444);

        drawFieldsPanel();

        this.field_73886_k.func_78276_b(itemName, previewX + 4, previewY + 4, 0xFFFFFF);
        this.field_73886_k.func_78276_b(
                "ЛКМ+тяни - вращать камеру, колесо - зум",
                previewX + 4, previewY + previewH - 12, 0xAAAAAA);
        if (isDirty()) {
            this.field_73886_k.func_78276_b("Есть несохранённые изменения", panelX, this.field_73881_g - 20, 0xFFAA55);
        }

        super.func_73863_a(mouseX, mouseY, partialTicks);

        if (confirmingClose) {
            drawConfirmOverlay();
        }
    }

    private void drawFieldsPanel() {
        int y = 12 + 18 + 8;
        for (int g = 0; g < GROUP_LABELS.length; g++) {
            y += 12;
            this.field_73886_k.func_78276_b(GROUP_LABELS[g], panelX, y - 10, 0x88AACC);
            int start = GROUP_FIELD_START[g];
            int count = GROUP_FIELD_COUNT[g];
            for (int k = 0; k < count; k++) {
                int idx = start + k;
                // The label of the field being scrubbed is drawn yellow while the drag lasts.
                boolean scrubbing = (scrubField == idx);
                int labelColor = scrubbing ? 0xFFFF55 : 0xCCCCCC;
                this.field_73886_k.func_78276_b(FIELD_AXIS[idx], labelX[idx] + 3, labelY[idx] + 3, labelColor);
                fields[idx].func_73795_f();
                y += 22;
            }
            y += 4;
        }

        // Matches copyY in the layout method, where the buttons sit 12 px below this caption.
        int copyY = y + 6;
        this.field_73886_k.func_78276_b("Скопировать текущую позу в:", panelX, copyY, 0x999999);
    }

    private void drawPlayerReference() {
        EntityPlayer player = this.field_73882_e.field_71439_g;
        if (player == null) return;
        int px = previewX + previewW - 40;
        int py = previewY + previewH - 20;
        // Draws the player at size 28 in the preview's bottom-right corner, facing straight ahead.
        GuiInventory.func_110423_a(px, py, 28, 0f, 0f, player);
    }

    /**
     * {@code true}, если активная вкладка показывает предмет у руки игрока — это режим
     * предпросмотра, в котором рисуется модель игрока.
     */
    private boolean isPlayerHeldTab() {
        String key = ItemPoseConfig.RENDER_TYPES[activeTab];
        return key.startsWith("equipped") || key.startsWith("first_person");
    }

    private void drawPreview() {
        // Held tabs show the player doll instead of the bare item; with no player it falls through
        // to the item view.
        if (isPlayerHeldTab() && this.field_73882_e.field_71439_g != null) {
            drawPreviewPlayerDoll();
            return;
        }
        IItemRenderer renderer = MinecraftForgeClient.getItemRenderer(
                stack, typeFor(ItemPoseConfig.RENDER_TYPES[activeTab]));
        int cx = previewX + previewW / 2;
        int cy = previewY + previewH / 2;

        GL11.glPushMatrix();
        GL11.glEnable(GL11.GL_DEPTH_TEST);

        // z = 200 lifts the model above the flat GUI drawn earlier. Scale flips y because screen y
        // grows downward, and camZoom is pixels per unit: the ±1 grid spans 120 px at the default
        // 60.
        GL11.glTranslatef(cx, cy, 200f);
        GL11.glScalef(camZoom, -camZoom, camZoom);
        GL11.glRotatef(camPitch, 1f, 0f, 0f);
        GL11.glRotatef(camYaw, 0f, 1f, 0f);

        drawReferenceGrid();

        // A render type with no custom renderer shows only the grid.
        if (renderer != null) {
            GL11.glEnable(GL11.GL_LIGHTING);
            GL11.glEnable(GL11.GL_LIGHT0);
            GL11.glEnable(GL11.GL_LIGHT1);

            renderer.renderItem(
                    typeFor(ItemPoseConfig.RENDER_TYPES[activeTab]), stack, new Object[0]);

            GL11.glDisable(GL11.GL_LIGHT1);
            GL11.glDisable(GL11.GL_LIGHT0);
            GL11.glDisable(GL11.GL_LIGHTING);
        }

        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glPopMatrix();
    }

    /**
     * Рисует модель игрока в зоне предпросмотра для вкладок, где предмет находится у руки
     * игрока (3-е и 1-е лицо), поворачивая её вместе с камерой.
     */
    private void drawPreviewPlayerDoll() {
        int cx = previewX + previewW / 2;
        // The doll's origin sits one sixth of the preview height above its bottom edge.
        int cy = previewY + previewH - previewH / 6;

        GL11.glPushMatrix();
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glTranslatef(cx, cy, 0f);
        // Повороты орбиты вращают куклу как единое целое, а не только предмет.
        GL11.glRotatef(camPitch, 1f, 0f, 0f);
        GL11.glRotatef(camYaw, 0f, 1f, 0f);
        // camZoom is cast to an int and used as the doll's size, so the wheel zooms the doll too.
        GuiInventory.func_110423_a(
                0, 0, (int) camZoom, 0f, 0f, this.field_73882_e.field_71439_g);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glPopMatrix();
    }

    private void drawReferenceGrid() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glLineWidth(1f);
        GL11.glColor4f(0.35f, 0.35f, 0.35f, 0.6f);
        GL11.glBegin(GL11.GL_LINES);
        float extent = 1.0f;
        float step = 0.25f;
        // Draws 9 lines each way from -1 to 1 in 0.25 steps. The 0.001 slack keeps the +1 line
        // even if float adding overshoots slightly.
        for (float g = -extent; g <= extent + 0.001f; g += step) {
            GL11.glVertex3f(g, 0f, -extent);
            GL11.glVertex3f(g, 0f, extent);
            GL11.glVertex3f(-extent, 0f, g);
            GL11.glVertex3f(extent, 0f, g);
        }
        GL11.glEnd();

        float axisLen = 0.35f;
        GL11.glLineWidth(2f);
        GL11.glBegin(GL11.GL_LINES);
        // Axis colours are red for X, green for Y and blue for Z, each 0.35 units long.
        GL11.glColor3f(1f, 0.25f, 0.25f);
        GL11.glVertex3f(0f, 0f, 0f);
        GL11.glVertex3f(axisLen, 0f, 0f);
        GL11.glColor3f(0.25f, 1f, 0.25f);
        GL11.glVertex3f(0f, 0f, 0f);
        GL11.glVertex3f(0f, axisLen, 0f);
        GL11.glColor3f(0.35f, 0.55f, 1f);
        GL11.glVertex3f(0f, 0f, 0f);
        GL11.glVertex3f(0f, 0f, axisLen);
        GL11.glEnd();

        // Restores white colour, line width and texturing so the item drawn next is not tinted or
        // left untextured.
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glLineWidth(1f);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private static IItemRenderer.ItemRenderType typeFor(String key) {
        // Blocking variants share the render type of their base key. Any key not listed, such as
        // the ground tab's, maps to ENTITY.
        if ("equipped".equals(key) || "equipped_blocking".equals(key))
            return IItemRenderer.ItemRenderType.EQUIPPED;
        if ("first_person".equals(key) || "first_person_blocking".equals(key))
            return IItemRenderer.ItemRenderType.EQUIPPED_FIRST_PERSON;
        if ("inventory".equals(key)) return IItemRenderer.ItemRenderType.INVENTORY;
        return IItemRenderer.ItemRenderType.ENTITY;
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }
}
