/*
 * Walks a config folder tree and turns each JSON description into a block or an item, building it
 * through reflective constructors and registering it with the game. It also records each item's
 * category and name by item id for the editor screen. run is the entry point: it checks the
 * folder, initialises PoseConfig, resets the two counters and hands the tree to scan. scan takes
 * the type from the first folder below the root and calls register for each file. register
 * validates id and name, checks that the slot is free, picks a constructor by type and then
 * attaches a renderer; renderer setup swallows every error, so a failed renderer never undoes a
 * registration. The CATEGORY and NAME maps are the state shared with ItemEditorScreen through
 * categoryOf and nameOf.
 */
package com.github.norlarel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cpw.mods.fml.common.registry.GameRegistry;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.EnumToolMaterial;
import net.minecraft.item.Item;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.common.EnumHelper;

/**
 * Читает json-описания из config/extendeditems (подпапка задаёт тип:
 * block, armor, bow, sword, shield, иначе обычный предмет), создаёт
 * предметы и блоки через рефлексию и регистрирует для них рендеры geckolib.
 */
public final class GeckoItemRegistry {

    private GeckoItemRegistry() {}

    // ── Имена классов и методов, загружаемых через рефлексию ─────────────────
    private static final String C_ITEM            = "reNtaLCraFTX34";
    private static final String C_ARMOR           = "ReNtalCrAFt3Mt";
    private static final String C_BOW             = "rEntALcRAFtnkV";
    private static final String C_SWORD           = "reNTAlCRAfTrf8";
    private static final String C_SHIELD          = "reNtaLcraFtpKa";
    private static final String C_BLOCK           = "RENTaLCrAFtnGU";
    private static final String C_ITEM_RENDERER   = "reNtALcraFTbvj";
    private static final String C_BLOCK_TESR      = "reNtalcRaFTZOc";
    private static final String C_BLOCK_TE        = "REntAlcRAFTMs1";
    private static final String C_BLOCK_RENDERER  = "software.bernie.geckolib3.renderers.geo.rENtALCRAfT1ED";

    /**
     * Names of public no-argument methods invoked on each created block; their three results
     * become the ResourceLocation arguments of the C_BLOCK_TE constructor.
     */
    private static final String B_GET_MODEL  = "rEntalCRafTunQ";
    private static final String B_GET_TEX    = "RenTALCraFtqHu";
    private static final String B_GET_ANIM   = "REntalcrAfTkZ6";

    /**
     * Per-run tallies printed at the end of run; skipped grows for JSON without id or name, for an
     * occupied or out-of-range slot, and for any exception thrown while reading or constructing.
     */
    private static int registered = 0, skipped = 0;

    /** id предмета → категория/имя (для редактора и рендера). */
    private static final Map<Integer, String> CATEGORY = new HashMap<Integer, String>();
    private static final Map<Integer, String> NAME = new HashMap<Integer, String>();

    /**
     * Falls back to "item" for any id not recorded here, including block ids, because register
     * only records items.
     */
    public static String categoryOf(int itemId) {
        String c = CATEGORY.get(itemId);
        return c != null ? c : "item";
    }

    /**
     * Returns null for ids not recorded here; ItemEditorScreen.held relies on that null to ignore
     * other items.
     */
    public static String nameOf(int itemId) { return NAME.get(itemId); }

    public static void run(File configDir) {
        File ext = new File(configDir, "extendeditems");
        // If the folder is missing, PoseConfig.init is not called either.
        if (!ext.isDirectory()) {
            log("папки extendeditems нет: " + ext);
            return;
        }
        // PoseConfig is initialised before the scan, so it is ready by the time the first item is
        // registered.
        PoseConfig.init(configDir);
        // Only the counters are reset, so a repeated run reports just its own files; CATEGORY and
        // NAME keep earlier entries.
        registered = 0; skipped = 0;
        scan(ext, ext);
        log("ГОТОВО: зарегано=" + registered + " пропущено=" + skipped);
    }

    /**
     * Recursive depth-first walk; root stays fixed so each file path can be made relative to the
     * top folder, and a null listing is treated as an empty folder.
     */
    private static void scan(File root, File dir) {
        File[] fs = dir.listFiles();
        if (fs == null) return;
        for (File f : fs) {
            if (f.isDirectory()) scan(root, f);
            else if (f.getName().endsWith(".json")) {
                // Example: root/Sword/fire/blade.json gives rel "Sword/fire/blade.json" and type
                // "sword"; a file directly in the root has no slash, gets type "" and is built as
                // a plain item.
                String rel = root.toURI().relativize(f.toURI()).getPath().replace('\\', '/');
                String type = rel.contains("/") ? rel.substring(0, rel.indexOf('/')).toLowerCase() : "";
                try {
                    // One bad file must not stop the walk: every Throwable, including JSON parse
                    // and reflection errors, is logged and counted as skipped.
                    register(type, f);
                } catch (Throwable t) {
                    log("ОШИБКА " + rel + ": " + t);
                    skipped++;
                }
            }
        }
    }

    /**
     * Reads the whole file as UTF-8; a top-level array or primitive throws in getAsJsonObject, and
     * a non-numeric id throws in getAsInt, both ending as skipped in scan.
     */
    private static void register(String type, File file) throws Exception {
        String content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        JsonObject o = new JsonParser().parse(content).getAsJsonObject();
        if (o == null || !o.has("id") || !o.has("name")) {
            skipped++;  // json без id/name — пропускаем
            return;
        }
        int id = o.get("id").getAsInt();
        String name = o.get("name").getAsString();
        String model = model(o);
        // icon defaults to the model string: {"model":{"name":"blades/katana"}} with no icon gives
        // "blades/katana" for both.
        String icon = icon(o, model);

        if ("block".equals(type)) {
            // Blocks use the raw id as the block array index; an index outside the array or
            // already filled is skipped, never overwritten.
            if (slotBlockTaken(id)) { skipped++; return; }
            Block b = (Block) construct(C_BLOCK,
                    new Class[]{int.class, String.class, String.class},
                    new Object[]{id, model, icon});
            b.func_71864_b(name);                       // setUnlocalizedName
            b.func_71849_a(CreativeTabs.field_78030_b); // setCreativeTab
            if (o.has("hardness")) b.func_71848_c(o.get("hardness").getAsFloat());
            if (o.has("resistance")) b.func_71894_b(o.get("resistance").getAsFloat());
            // The block is registered before its renderer, which reads model, texture and
            // animation back from the block through the B_* methods.
            GameRegistry.registerBlock(b, name);
            registerGeckoBlockRenderer(b);
            registered++;
            return;
        }

        // Every non-block type passes this check first, so an occupied slot is skipped before any
        // constructor runs or any tool material is added.
        if (slotItemTaken(id)) { skipped++; return; }
        Item item;
        String category;
        if ("armor".equals(type)) {
            // armortype falls back to 0 when the key is absent.
            int armortype = o.has("armortype") ? o.get("armortype").getAsInt() : 0;
            // ctor(C_ARMOR, int id, int armortype, String, String, CreativeTabs)
            item = (Item) construct(C_ARMOR,
                    new Class[]{int.class, int.class, String.class, String.class, CreativeTabs.class},
                    new Object[]{id, armortype, model, icon, CreativeTabs.field_78037_j /*tabCombat*/});
            category = "armor";
        } else if ("bow".equals(type)) {
            // Durability defaults differ by type: 384 for bows, 336 for shields and 250 for
            // swords.
            int dur = getInt(o, "durability", 384);
            item = (Item) construct(C_BOW,
                    new Class[]{int.class, String.class, String.class, int.class, CreativeTabs.class},
                    new Object[]{id, model, icon, dur, CreativeTabs.field_78037_j});
            category = "bow";
        } else if ("sword".equals(type)) {
            // Материал свой для каждого меча: GECKO_CFG_<name>_<id>.
            EnumToolMaterial mat = EnumHelper.addToolMaterial("GECKO_CFG_" + sanitize(name) + "_" + id,
                    getInt(o, "harvestLevel", 0),
                    getInt(o, "durability", 250),
                    getFloat(o, "efficiency", 6f),
                    getFloat(o, "damage", 3f),
                    getInt(o, "enchantability", 10));
            item = (Item) construct(C_SWORD,
                    new Class[]{int.class, EnumToolMaterial.class, String.class, String.class, CreativeTabs.class},
                    new Object[]{id, mat, model, icon, CreativeTabs.field_78037_j});
            category = "sword";
        } else if ("shield".equals(type)) {
            int dur = getInt(o, "durability", 336);
            item = (Item) construct(C_SHIELD,
                    new Class[]{int.class, String.class, String.class, int.class, CreativeTabs.class},
                    new Object[]{id, model, icon, dur, CreativeTabs.field_78037_j});
            category = "shield";
        } else {
            // обычный предмет: ctor (C_ITEM, int, String, String), вкладка задаётся отдельно
            item = (Item) construct(C_ITEM,
                    new Class[]{int.class, String.class, String.class},
                    new Object[]{id, model, icon});
            item.func_77637_a(CreativeTabs.field_78026_f); // tabMisc
            category = "item";
        }

        // Every item type reaches this shared tail; blocks returned earlier and never enter
        // CATEGORY or NAME.
        item.func_77655_b(name);                    // setUnlocalizedName
        GameRegistry.registerItem(item, name);

        // привязываем данные к фактическому id предмета (item.field_77779_bT)
        CATEGORY.put(item.field_77779_bT, category);
        NAME.put(item.field_77779_bT, name);
        // The item counts as registered even if this call fails, because the method swallows its
        // own errors.
        registerGeckoItemRenderer(item.field_77779_bT, category, name);
        registered++;
    }

    /**
     * Creates the C_ITEM_RENDERER instance through its no-argument constructor and wraps it in
     * TransformingItemRenderer with the item's category and name. It then registers the wrapper by
     * item id through MinecraftForgeClient, which is looked up by name. Any failure leaves the
     * item without this renderer and is not logged.
     */
    private static void registerGeckoItemRenderer(int itemId, String category, String name) {
        try {
            Class<?> rendererCls = Class.forName(C_ITEM_RENDERER);
            Constructor<?> rc = rendererCls.getDeclaredConstructor();
            rc.setAccessible(true);
            Object geckoRenderer = rc.newInstance();
            Class<?> iir = Class.forName("net.minecraftforge.client.IItemRenderer");
            Object wrapped = new TransformingItemRenderer((IItemRenderer) geckoRenderer, category, name);
            Class<?> mfc = Class.forName("net.minecraftforge.client.MinecraftForgeClient");
            mfc.getMethod("registerItemRenderer", int.class, iir).invoke(null, itemId, wrapped);
        } catch (Throwable ignored) { }
    }

    // ── TESR+renderer на блок ─────────────────────────
    private static Object blockTesr = null;
    private static boolean blockTesrBound = false;

    /** Для каждого нового блока создаёт TileEntity через C_BLOCK_TE(model, tex, anim)
     *  и рендерер C_BLOCK_RENDERER(blockTesr, te), который регистрируется
     *  как IItemRenderer по id блока. Ошибки игнорируются. */
    private static void registerGeckoBlockRenderer(Block b) {
        try {
            Class<?> tesrBase = Class.forName("net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer");
            Class<?> teBase = Class.forName("net.minecraft.tileentity.TileEntity");
            Class<?> rlCls = Class.forName("net.minecraft.util.ResourceLocation");
            Class<?> teCls = Class.forName(C_BLOCK_TE);

            // blockTesrBound is set only after the bind call returns, so a failed bind is retried
            // on the next block; once it is bound, every later block reuses blockTesr.
            if (!blockTesrBound) {
                // один общий TESR на все блоки, привязывается один раз
                Class<?> tesrCls = Class.forName(C_BLOCK_TESR);
                Constructor<?> tc = tesrCls.getDeclaredConstructor();
                tc.setAccessible(true);
                blockTesr = tc.newInstance();
                Class<?> clientReg = Class.forName("cpw.mods.fml.client.registry.ClientRegistry");
                clientReg.getMethod("bindTileEntitySpecialRenderer", Class.class, tesrBase)
                        .invoke(null, teCls, blockTesr);
                blockTesrBound = true;
            }

            // These locations are read from the constructed block, not from the JSON, so the
            // TileEntity gets whatever the block itself exposes.
            Object rlModel = b.getClass().getMethod(B_GET_MODEL).invoke(b);
            Object rlTex = b.getClass().getMethod(B_GET_TEX).invoke(b);
            Object rlAnim = b.getClass().getMethod(B_GET_ANIM).invoke(b);

            // TileEntity на каждый блок
            Object te = teCls.getConstructor(rlCls, rlCls, rlCls)
                    .newInstance(rlModel, rlTex, rlAnim);

            Class<?> rendCls = Class.forName(C_BLOCK_RENDERER);
            // The renderer pairs the shared TESR with this block's own TileEntity.
            Object blockRenderer = rendCls.getConstructor(tesrBase, teBase)
                    .newInstance(blockTesr, te);
            // рендер блока как предмета — по id блока
            Class<?> mfc = Class.forName("net.minecraftforge.client.MinecraftForgeClient");
            Class<?> iir = Class.forName("net.minecraftforge.client.IItemRenderer");
            mfc.getMethod("registerItemRenderer", int.class, iir).invoke(null, b.field_71990_ca, blockRenderer);
        } catch (Throwable ignored) { }
    }

    // ── Reflection helpers ───────────────────────────────────────────────

    private static Object construct(String cls, Class[] sig, Object[] args) throws Exception {
        // getDeclaredConstructor with setAccessible also reaches non-public constructors; a
        // missing class or signature throws out to scan, which counts the file as skipped.
        Class<?> c = Class.forName(cls);
        Constructor<?> ctor = c.getDeclaredConstructor(sig);
        ctor.setAccessible(true);
        return ctor.newInstance(args);
    }

    // ── проверка занятости id ────────────────────────────────────────────

    private static boolean slotItemTaken(int id) {
        // Example: id 100 checks index 356; id -300 gives -44, and that or any index at or past
        // the array length counts as taken, so bad ids are skipped instead of throwing.
        int real = id + 256;
        return real < 0 || real >= Item.field_77698_e.length || Item.field_77698_e[real] != null;
    }

    private static boolean slotBlockTaken(int id) {
        // Same rule without the offset: id 5 checks block index 5.
        return id < 0 || id >= Block.field_71973_m.length || Block.field_71973_m[id] != null;
    }

    // ── json model helpers ────────────────────────────────────────────────

    private static String model(JsonObject o) {
        // Accepts "model" as a string or as an object with a "name"; anything else, including an
        // object without name, falls back to "items/item".
        JsonElement e = o.get("model");
        if (e != null && e.isJsonPrimitive()) return e.getAsString();
        if (e != null && e.isJsonObject()) {
            JsonElement n = e.getAsJsonObject().get("name");
            if (n != null) return n.getAsString();
        }
        return "items/item";
    }

    private static String icon(JsonObject o, String def) {
        // Only a primitive value overrides the default; an object or array under "icon" is
        // ignored.
        JsonElement e = o.get("icon");
        if (e != null && e.isJsonPrimitive()) return e.getAsString();
        return def;
    }

    private static int getInt(JsonObject o, String k, int def) {
        // A present but non-numeric value throws and fails the whole file instead of falling back
        // to the default.
        return o.has(k) ? o.get(k).getAsInt() : def;
    }

    private static float getFloat(JsonObject o, String k, float def) {
        return o.has(k) ? o.get(k).getAsFloat() : def;
    }

    private static String sanitize(String s) {
        // null becomes "ITEM"; each character other than ASCII letters, digits and underscore
        // becomes one underscore, so "a-b c" gives "A_B_C".
        return (s == null ? "ITEM" : s).replaceAll("[^A-Za-z0-9_]", "_").toUpperCase();
    }

    private static void log(String s) {
        // Prints to standard output with a fixed prefix.
        System.out.println("[GeckolibAddon] " + s);
    }
}
