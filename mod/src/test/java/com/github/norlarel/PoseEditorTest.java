/*
 * Drives the item pose editor end to end. Key and mouse events are queued on Keyboard and Mouse,
 * and a game frame runs after them. Each test then reads back one of: field text, the live poses
 * in ItemPoseConfig, the matrices DrawnModel records, or the saved properties file. All tests
 * share one temporary game directory, Minecraft instance and player, set up once by start; each
 * test opens the editor by holding an item and pressing P, and close empties the screen and hand
 * afterwards. The screen's button list and the editor's text fields are private, so they are
 * reached by reflection.
 */
package com.github.norlarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

import software.bernie.geckolib3.renderers.geo.DrawnModel;

/** Job 9: the P key and the pose editor, driven through the keyboard and mouse as a player would. */
class PoseEditorTest {

    /**
     * JUnit creates a static temp directory once for the whole class, before start runs, so every
     * test works on the same game files.
     */
    @TempDir
    static Path game;
    /**
     * One Minecraft instance serves every test; the helpers read its current screen from
     * field_71462_r.
     */
    static Minecraft mc = Minecraft.func_71410_x();
    static EntityClientPlayerMP player = new EntityClientPlayerMP();
    static Item ruby, opal;

    @BeforeAll
    static void start() throws Exception {
        String ext = "config/extendeditems/item/";
        // No .geo.json for their model: nothing centres them, so only the pose moves them.
        Game.write(game, ext + "ruby.json", "{\"id\":1001,\"name\":\"ruby\",\"model\":\"items/unshaped\"}");
        Game.write(game, ext + "opal.json", "{\"id\":1002,\"name\":\"opal\",\"model\":\"items/unshaped\"}");
        // Ruby gets an inventory tx of 0.5 and a ground rz of 30, which the tab test reads back as
        // "0.5" and "30.0"; opal gets no saved pose, so its values start at zero.
        Game.write(game, "config/geckoaddon/item_poses.properties", "ruby.inventory.tx=0.5\nruby.entity.rz=30\n");
        // The files are written before Game.start so the items and saved poses are there when the
        // game starts.
        Game.start(game);
        // The P handler opens the editor from what this player holds, so it must be the game's
        // player before any key press.
        mc.field_71439_g = player;
        // The index is the json id plus 256: 1001 gives 1257 and 1002 gives 1258.
        ruby = Item.field_77698_e[1257];
        opal = Item.field_77698_e[1258];
    }

    @AfterEach
    void close() {
        // Setting the screen to null closes the editor without its unsaved-changes prompt, so no
        // open editor or held item leaks into the next test.
        mc.func_71373_a(null);
        hold(null);
    }

    /**
     * Puts a one-item stack with damage 0 in inventory slot 0, or empties that slot on null.
     */
    static void hold(Item item) { player.field_71071_by.mainInventory[0] = item == null ? null : new ItemStack(item, 1, 0); }

    /**
     * Queued input is only handled when a frame runs, so every input helper ends with one.
     */
    static void frame() { mc.func_71411_J(); }

    /**
     * Down and up go on separate frames, so the key is seen held for one frame; the key handler
     * acts on the frame it goes down and not again until it is released.
     */
    static void pressP() {
        Keyboard.addEvent(Keyboard.KEY_P, 'p', true);
        frame();
        Keyboard.addEvent(Keyboard.KEY_P, 'p', false);
        frame();
    }

    /**
     * The cast fails if P opened some other screen, and the result is null if no screen opened.
     */
    static GuiItemPoseEditor open(Item item) {
        hold(item);
        pressP();
        return (GuiItemPoseEditor) mc.field_71462_r;
    }

    /**
     * Both events go in before a single frame; typeText passes key code 0, so only the character
     * is typed.
     */
    static void type(int key, char c) {
        Keyboard.addEvent(key, c, true);
        Keyboard.addEvent(key, c, false);
        frame();
    }

    static void typeText(String s) {
        for (char c : s.toCharArray()) type(0, c);
    }

    /**
     * Button 0 goes down and up at one point within one frame.
     */
    static void click(int x, int y) {
        Mouse.addEvent(0, true, x, y, 0);
        Mouse.addEvent(0, false, x, y, 0);
        frame();
    }

    /**
     * The button -1 event between press and release carries the move to the end point, which the
     * label scrub and the camera orbit read as the drag distance.
     */
    static void drag(int x0, int y0, int x1, int y1) {
        Mouse.addEvent(0, true, x0, y0, 0);
        Mouse.addEvent(-1, false, x1, y1, 0);
        Mouse.addEvent(0, false, x1, y1, 0);
        frame();
    }

    /**
     * Searches GuiScreen's private button list for the id and fails with an AssertionError naming
     * it, so a renumbered button shows up at once.
     */
    static GuiButton button(int id) throws Exception {
        Field f = GuiScreen.class.getDeclaredField("field_73887_h");
        f.setAccessible(true);
        for (Object o : (List<?>) f.get(mc.field_71462_r)) {
            if (((GuiButton) o).field_73741_f == id) return (GuiButton) o;
        }
        throw new AssertionError("no button " + id);
    }

    static void press(int buttonId) throws Exception {
        GuiButton b = button(buttonId);
        // Clicking one pixel inside the top-left corner goes through the editor's own hit testing.
        click(b.xPosition + 1, b.yPosition + 1);
    }

    /**
     * Reads the editor's private text field array; the tests use index 0 for tx, 3 for rx, 4 for
     * ry and 5 for rz.
     */
    static GuiTextField field(int i) throws Exception {
        Field f = GuiItemPoseEditor.class.getDeclaredField("fields");
        f.setAccessible(true);
        return ((GuiTextField[]) f.get(mc.field_71462_r))[i];
    }

    /**
     * ItemPoseConfig.get returns the live pose, so an edit shows here before it is saved, and a
     * discarded edit goes back to the saved value.
     */
    static ItemPoseConfig.Pose editing(String name, String type) { return ItemPoseConfig.get(name, type); }

    @Test
    void pOpensTheEditorOncePerPressWithARegisteredItemInHand() throws Exception {
        // An empty hand and an item not loaded from extendeditems both leave P doing nothing.
        hold(null);
        pressP();
        assertNull(mc.field_71462_r);
        hold(new Item(7));
        pressP();
        assertNull(mc.field_71462_r);

        GuiItemPoseEditor editor = open(ruby);
        assertNotNull(editor);
        // P is held down across the close, so the next frame must not reopen the editor; the
        // handler fires only on a new press.
        Keyboard.addEvent(Keyboard.KEY_P, 'p', true);
        frame();
        mc.func_71373_a(null);
        frame(); // P still held: no repeat
        assertNull(mc.field_71462_r);
        Keyboard.addEvent(Keyboard.KEY_P, 'p', false);
        frame();

        // With another screen already up, P leaves that screen in place.
        GuiScreen other = new GuiScreen();
        mc.func_71373_a(other);
        pressP();
        assertSame(other, mc.field_71462_r);
    }

    @Test
    void tabsFieldsStepsTypingScrubbingCopyAndReset() throws Exception {
        open(ruby);
        // Tab buttons: 204 is inventory, 205 is ground and 200 is third person.
        press(204); // inventory tab
        assertEquals("0.5", field(0).func_73781_b());
        press(205); // ground tab
        assertEquals("30.0", field(5).func_73781_b());

        // Button 303 lowers rx, 403 raises it and 406 raises scale. The step is 5 degrees or 0.05,
        // times 5 with Shift and times 0.2 with Ctrl, and Shift wins when both are held. So rx
        // goes 0 - 5 + 25 + 25 = 45, and scale goes 1 + 0.05 * 0.2 = 1.01 once Shift is up.
        press(303); // rx -5
        assertEquals(-5f, editing("ruby", "entity").rx);
        // Modifier events get no frame of their own; they take effect with the next press's frame
        // and stay down until their release event.
        Keyboard.addEvent(Keyboard.KEY_LSHIFT, '\0', true);
        press(403); // +25
        Keyboard.addEvent(Keyboard.KEY_LCONTROL, '\0', true);
        press(403); // Shift wins over Ctrl: +25
        Keyboard.addEvent(Keyboard.KEY_LSHIFT, '\0', false);
        press(406); // scale + 0.05 * 0.2
        Keyboard.addEvent(Keyboard.KEY_LCONTROL, '\0', false);
        assertEquals(45f, editing("ruby", "entity").rx);
        assertEquals(1.01f, editing("ruby", "entity").scale, 1e-6f);

        // Focusing ry and pressing backspace three times clears "0.0". A lone "-" does not parse,
        // and "1,5" takes the comma as a decimal point, giving -1.5.
        GuiTextField ry = field(4);
        click(ry.xPosition + 2, ry.yPosition + 2);
        for (int i = 0; i < 3; i++) type(Keyboard.KEY_BACK, '\0');
        typeText("-");
        assertEquals(0f, editing("ruby", "entity").ry); // "-" alone leaves it
        typeText("1,5");
        assertEquals(-1.5f, editing("ruby", "entity").ry);
        type(Keyboard.KEY_ESCAPE, '\0');
        assertFalse(ry.func_73806_l());
        assertNotNull(mc.field_71462_r); // Escape in a field only leaves the field

        // Dragging the rz label 20 px adds 20 degrees here: 30 becomes 50.
        drag(433, 176, 453, 176); // scrub the rz label 20 px
        assertEquals(50f, editing("ruby", "entity").rz);

        // Button 500 copies the ground tab onto the third-person tab. Button 101 then resets only
        // the current tab, so ground keeps rx 45, while 103 resets every tab, including ruby's
        // saved inventory tx of 0.5.
        press(500); // copy to the third-person tab
        press(200);
        assertEquals("45.0", field(3).func_73781_b());
        assertEquals("50.0", field(5).func_73781_b());
        press(101); // reset tab
        assertEquals("0.0", field(3).func_73781_b());
        press(205);
        assertEquals("45.0", field(3).func_73781_b());
        press(103); // reset all
        assertEquals("0.0", field(3).func_73781_b());
        press(204);
        assertEquals("0.0", field(0).func_73781_b());
    }

    @Test
    void previewDrawsTheEditedPoseUntilTheEditorCloses() throws Exception {
        open(ruby);
        press(204); // inventory: tx 0.5 saved
        press(400); // tx + 0.02 along screen X
        // The log is cleared before the frame, so entry 0 is the preview drawn in it.
        DrawnModel.LOG.clear();
        frame();
        // Here edited[12] = 213 + 0.52 * 60: the preview centre plus tx times the zoom.
        float[] edited = DrawnModel.LOG.get(0).matrix;
        type(Keyboard.KEY_ESCAPE, '\0'); // asks: unsaved changes
        assertNotNull(mc.field_71462_r);
        // Closing with null skips the prompt and drops the edit, so the ordinary inventory render
        // below uses the saved tx 0.5, with no preview centre or zoom.
        mc.func_71373_a(null);
        DrawnModel.LOG.clear();
        ItemStack stack = new ItemStack(ruby, 1, 0);
        net.minecraftforge.client.MinecraftForgeClient.getItemRenderer(stack,
                net.minecraftforge.client.IItemRenderer.ItemRenderType.INVENTORY)
                .renderItem(net.minecraftforge.client.IItemRenderer.ItemRenderType.INVENTORY, stack);
        assertEquals(0.5f, DrawnModel.last().matrix[12], 1e-5f);
        assertEquals(0.52f, (edited[12] - 213f) / 60f, 1e-4f); // preview centre x 213, zoom 60
    }

    /**
     * Runs one frame and returns the x scale of the preview draw; a yaw about Y makes it zoom
     * times cos(yaw).
     */
    static float previewScaleX() {
        DrawnModel.LOG.clear();
        frame();
        return DrawnModel.LOG.get(0).matrix[0];
    }

    @Test
    void cameraOrbitZoomAndFrontView() throws Exception {
        open(ruby);
        press(204); // inventory, zoom 60
        float s = previewScaleX();
        // A 50 px horizontal drag turns the camera 30 degrees.
        drag(100, 100, 150, 100); // yaw 30
        assertEquals(s * (float) Math.cos(Math.toRadians(30)), previewScaleX(), 1e-3f);
        // Button 104 returns to the front view, undoing the yaw.
        press(104);
        assertEquals(s, previewScaleX(), 1e-4f);
        // Wheel events are handled on the frame inside previewScaleX. A negative delta zooms in,
        // and -10000 stops at 300, five times the starting 60. Then 120 takes the zoom to 294, and
        // 10000 stops it at 10, a sixth of 60.
        Mouse.addEvent(-1, false, 100, 100, -10000);
        assertEquals(s * 5, previewScaleX(), 1e-3f); // 300
        Mouse.addEvent(-1, false, 100, 100, 120);
        assertEquals(s * 4.9f, previewScaleX(), 1e-3f); // 294
        Mouse.addEvent(-1, false, 100, 100, 10000);
        assertEquals(s / 6, previewScaleX(), 1e-4f); // 10
    }

    @Test
    void steppingBackToTheSavedValueIsNotAChange() throws Exception {
        open(ruby);
        // Adding 5 and then taking 5 returns rx to its saved 0, so close (102) finds nothing
        // unsaved and closes without asking.
        press(403);
        press(303);
        press(102);
        assertNull(mc.field_71462_r);
    }

    @Test
    void saveAndTheUnsavedChangesPrompt() throws Exception {
        open(opal);
        press(403); // rx + 5 on the third-person tab
        // Re-initialises the screen at the window size, as a resize does; the rx edit must survive
        // it.
        mc.field_71462_r.func_73872_a(mc, mc.displayWidth, mc.displayHeight); // window resized: the edit stays
        press(102); // close: asks
        // The frame draws the prompt; the font renderer keeps the strings it drew, which the next
        // check reads.
        frame();
        assertTrue(mc.field_71466_p.drawn.contains("Есть несохранённые изменения позы."));
        // The prompt's three buttons sit at y 258 and at x 259 (save and leave), 377 (leave) and
        // 495 (cancel); the +5 lands inside each.
        click(495 + 5, 258 + 5); // cancel
        assertNotNull(mc.field_71462_r);
        press(102);
        frame();
        click(377 + 5, 258 + 5); // leave without saving
        assertNull(mc.field_71462_r);
        // Leaving without saving puts opal's third-person rx back to 0.
        assertEquals(0f, ItemPoseConfig.get("opal", "equipped").rx);

        open(opal);
        press(403);
        press(102);
        frame();
        click(259 + 5, 258 + 5); // save and leave
        assertNull(mc.field_71462_r);
        // Saved lines take the form name.view.field=value.
        String file = new String(Files.readAllBytes(game.resolve("config/geckoaddon/item_poses.properties")),
                StandardCharsets.UTF_8);
        assertTrue(file.contains("opal.equipped.rx=5.0\n"), file);
        ItemPoseConfig.init(game.resolve("config").toFile()); // what the next start does
        assertEquals(5f, ItemPoseConfig.get("opal", "equipped").rx);

        open(opal);
        // After Save the live pose matches the file, so close does not ask.
        press(100); // Save
        press(102); // nothing unsaved: closes at once
        assertNull(mc.field_71462_r);
    }
}
