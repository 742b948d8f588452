/*
 * Reads JSON descriptions from a config folder and registers each one as a block or item, choosing
 * the kind from the first subfolder under that folder. run resets the counters and starts a
 * recursive scan; scan hands each .json file to register and turns any thrown error into a log
 * line and a skipped count. register builds the object through a factory or a reflective
 * constructor, applies stats, records category and name in two static maps, and then attaches
 * renderers. The block tile-entity renderer is built and bound once, on the first block that
 * reaches it, and is shared by later blocks.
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
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.EnumArmorMaterial;
import net.minecraft.item.EnumToolMaterial;
import net.minecraft.item.Item;
import net.minecraft.item.ItemSword;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.common.EnumHelper;

/**
 * Сканирует {@code config/extendeditems} и регистрирует описанные в JSON предметы и блоки
 * с Gecko-рендерерами. Тип берётся из имени первой подпапки (armor/bow/sword/shield/block,
 * всё остальное — обычный предмет).
 *
 * Все конструкторы вызываются через reflection с setAccessible.
 */
public final class ExtendedItemsRegistry {

    /**
     * Class names resolved at run time by Class.forName inside construct and the renderer methods;
     * if a name cannot be resolved, the error reaches scan and that file is logged and counted as
     * skipped.
     */
    private static final String C_ITEM           = "REntaLcRAFTgxU";
    private static final String C_ARMOR          = "rEntALcRAFtnkV";
    private static final String C_BOW            = "reNtaLcraFtpKa";
    private static final String C_SWORD          = "reNTalCrAfT11E";
    private static final String C_SHIELD         = "RenTaLCrAFTROi";
    private static final String C_BLOCK          = "RENTaLCrAFtnGU";
    /** Рендерер предметов, оборачиваемый GeckoItemRendererWrapper и передаваемый в registerItemRenderer. */
    private static final String C_ITEM_RENDERER  = "reNtALcraFTbvj";
    /**
     * Used only in registerGeckoBlockRenderer, whose errors are swallowed, so an unresolved name
     * here just leaves the block without a renderer.
     */
    private static final String C_BLOCK_TESR     = "reNtalcRaFTZOc";
    private static final String C_BLOCK_TE       = "REntAlcRAFTMs1";
    private static final String C_BLOCK_RENDERER = "software.bernie.geckolib3.renderers.geo.rENtALCRAfT1ED";
    /**
     * Method names looked up with getMethod on the block's runtime class, so each must be a public
     * no-argument method there; the results are cast to ResourceLocation.
     */
    private static final String B_GET_MODEL      = "rEntalCRafTunQ";
    private static final String B_GET_TEX        = "RenTALCraFtqHu";
    private static final String B_GET_ANIM       = "REntalcrAfTkZ6";

    /**
     * Per-run totals: run zeroes them, register increments them, and scan adds one skip for each
     * file that throws.
     */
    private static int registered = 0;
    private static int skipped = 0;

    /** Кеш блок-TESR, чтобы не создавать новый при каждом вызове registerGeckoBlockRenderer. */
    private static Object blockTesr = null;
    /** TESR блоков, обёрнутый GeckoBlockTesrWrapper и привязанный к классу TileEntity. */
    private static TileEntitySpecialRenderer wrappedBlockTesr = null;

    /** Кеш привязки TESR-рендерера к классу TileEntity (делается один раз). */
    private static boolean blockTesrBound = false;

    /** Карта itemId → тип предмета (armor/bow/sword/shield/item). */
    private static final Map<Integer, String> CATEGORY = new HashMap<>();
    /** Карта itemId → имя предмета. */
    private static final Map<Integer, String> NAME = new HashMap<>();

    /**
     * Ids never recorded by register fall back to "item", so callers never get null here.
     */
    public static String categoryOf(int itemId) {
        String c = CATEGORY.get(itemId);
        return c != null ? c : "item";
    }

    /** Имя предмета по itemId. */
    public static String nameOf(int itemId) {
        // Returns null for an id that register never recorded.
        return NAME.get(itemId);
    }

    private ExtendedItemsRegistry() {}

    public static void run(File configDir) {
        File ext = new File(configDir, "extendeditems");
        // A missing or non-directory config path only logs and returns, leaving the counters from
        // any earlier run unchanged.
        if (!ext.isDirectory()) { log("папки extendeditems нет: " + ext); return; }
        registered = 0; skipped = 0;
        scan(ext, ext);
        log("ГОТОВО: зарегано=" + registered + " пропущено=" + skipped);
    }

    private static void scan(File root, File dir) {
        File[] fs = dir.listFiles();
        if (fs == null) return;
        for (File f : fs) {
            if (f.isDirectory()) { scan(root, f); continue; }
            if (!f.getName().endsWith(".json")) continue;
            // Path relative to the root with forward slashes, so the type test below works on
            // every platform; for example "Sword/fire/blade.json" gives type "sword".
            String rel = root.toURI().relativize(f.toURI()).getPath().replace('\\', '/');
            // A file directly in the root has no slash in its relative path and gets type "",
            // which register treats as a plain item.
            String type = rel.contains("/") ? rel.substring(0, rel.indexOf('/')).toLowerCase() : "";
            // Catching Throwable keeps one bad file from stopping the scan; parse errors, wrong
            // JSON types and reflection failures all end up here.
            try { register(type, f); }
            catch (Throwable t) { log("ОШИБКА " + rel + ": " + t); skipped++; }
        }
    }

    private static void register(String type, File file) throws Exception {
        String content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        JsonObject o = new JsonParser().parse(content).getAsJsonObject();
        // Both "id" and "name" are required; a file missing either is counted as skipped without
        // an error being logged.
        if (o == null || !o.has("id") || !o.has("name")) { skipped++; return; }
        int id = o.get("id").getAsInt();
        String name = o.get("name").getAsString();
        // The model defaults to "items/item" and the icon defaults to the model path when "icon"
        // is absent.
        String model = model(o);
        String icon = icon(o, model);

        // ── Блоки ──
        if ("block".equals(type)) {
            // slot blockID must be free
            if (slotBlockTaken(id) ) {
                // Дубликат blockID — если у блока задан metadata, регистрируем метадата-вариант поверх
                // существующего блока.
                if (o.has("metadata") && BlockMetadataVariants.owns(id)) {
                    // A duplicate block id only becomes a variant when the JSON has "metadata" and
                    // BlockMetadataVariants already owns that id; every other duplicate is
                    // skipped.
                    int meta = o.get("metadata").getAsInt();
                    ResourceLocation[] loc = BlockMetadataVariants.resolveLocations(model, icon);
                    BlockMetadataVariants.register(id, meta, name, loc[0], loc[1]);
                    registered++;
                    return;
                }
                skipped++;
                return;
            }
            // Дефолтный путь — GeckoVariantBlockFactory.
            Block b = GeckoVariantBlockFactory.construct(id, model, icon);
            // Fallback — если фабрика вернула null, пробуем конструктор C_BLOCK
            if (b == null) {
                // Fallback when the factory returns null; a missing class or constructor throws
                // out of register.
                b = (Block) construct(C_BLOCK, new Class<?>[]{int.class, String.class, String.class},
                        new Object[]{id, model, icon});
            }
            b.func_71864_b(name); // unlocalized name
            b.func_71849_a(CreativeTabs.field_78030_b); // BUILDING_BLOCKS tab
            if (o.has("hardness"))   b.func_71848_c(o.get("hardness").getAsFloat());
            if (o.has("resistance")) b.func_71894_b(o.get("resistance").getAsFloat());
            // The block is registered with GeckoVariantItemBlock as its item class under the JSON
            // name.
            GameRegistry.registerBlock(b, GeckoVariantItemBlock.class, name);
            // Метадата для блочных вариантов: заданная → её, дефолт → 0 (основной блок)
            int metadata = o.has("metadata") ? o.get("metadata").getAsInt() : 0;
            ResourceLocation[] loc = BlockMetadataVariants.resolveLocations(model, icon);
            // A new block always gets a variant entry, at metadata 0 unless the JSON sets one, so
            // the base block is resolvable through BlockMetadataVariants.
            BlockMetadataVariants.register(id, metadata, name, loc[0], loc[1]);
            // Renderer setup happens after registration and never throws, so a block counts as
            // registered even if it has no renderer.
            registerGeckoBlockRenderer(b);
            registered++;
            return;
        }

        // Всё, что не armor/bow/sword/shield, регистрируется как обычный предмет
        boolean plainItem = !"armor".equals(type) && !"bow".equals(type) && !"sword".equals(type) && !"shield".equals(type);

        // slot realItemID = id + 256 must be free
        if (slotItemTaken(id)) {
            // Дубликат ID — если у предмета задан metadata, регистрируем его как метадата-вариант на
            // существующем предмете, а не пропускаем. Только для обычных предметов.
            if (plainItem && o.has("metadata")) {
                // Items live in slot id + 256; for example JSON id 1000 checks slot 1256. Only
                // plain items may become variants, and only on an item that ItemMetadataVariants
                // already owns.
                int realItemID = id + 256;
                if (ItemMetadataVariants.owns(realItemID)) {
                    int metadata = o.get("metadata").getAsInt();
                    ResourceLocation[] loc = ItemMetadataVariants.resolveLocations(model, icon);
                    ItemMetadataVariants.register(realItemID, metadata, name, loc[0], loc[1]);
                    registered++;
                    return;
                }
            }
            // Armor, bows, swords, shields and plain items without metadata are skipped when their
            // slot is occupied.
            skipped++; return;
        }

        Item item;
        String category;
        if ("armor".equals(type)) {
            // slot armor: 0=helmet 1=chestplate 2=leggings 3=boots
            int armortype = o.has("armortype") ? o.get("armortype").getAsInt() : 0;
            // vanilla durability base factors 11/16/15/13 for helmet/chest/legs/boots
            int[] BASE = {11, 16, 15, 13};
            // Default durability factor 15 when the JSON gives no durability.
            int durInt = 15;
            if (o.has("durability")) {
                int wanted = o.get("durability").getAsInt();
                // Turns the wanted total durability into a per-slot factor: 330 for a helmet gives
                // 330/11 = 30, for a chestplate 330/16 = 20.6, rounded to 21; 5 for boots rounds
                // to 0 and is raised to 1. An armortype outside 0..3 throws here, so the file is
                // skipped.
                durInt = Math.max(1, Math.round((float) wanted / BASE[armortype]));
            }
            int[] defArr;
            if (o.has("defence")) {
                defArr = new int[4];
                // Only the slot matching armortype gets the defence value; the other three entries
                // stay 0.
                defArr[armortype] = o.get("defence").getAsInt();
            } else {
                defArr = new int[]{1, 2, 3, 1}; // значения по умолчанию
            }
            // Forge EnumHelper.addArmorMaterial(name, durability, armourStrength[int[4]], enchantability).
            // Уникальное имя, чтобы материалы разных предметов не совпадали.
            String matName = "GECKO_CFG_" + sanitize(name) + "_" + id;
            // The name includes the sanitized name and id, so "Fire Sword!" with id 1200 gives
            // GECKO_CFG_FIRE_SWORD__1200 and materials of different items differ.
            EnumArmorMaterial mat = EnumHelper.addArmorMaterial(matName, durInt, defArr,
                    getInt(o, "enchantability", 10));
            item = (Item) construct(C_ARMOR,
                    new Class<?>[]{int.class, int.class, String.class, String.class, boolean.class,
                            EnumArmorMaterial.class, CreativeTabs.class},
                    new Object[]{id, armortype, model, icon, false, mat, CreativeTabs.field_78037_j});
            category = "armor";
            try {
                // Pose patching failures are only logged; the item is still registered.
                GeoAutoPose.patchArmor(item, ItemMetadataVariants.resolveLocations(model, icon)[0], name);
            } catch (Throwable t) {
                log("GeoAutoPose.patchArmor(" + name + ") failed: " + t);
            }
        } else if ("bow".equals(type)) {
            int dur = getInt(o, "durability", 384);
            item = (Item) construct(C_BOW,
                    new Class<?>[]{int.class, String.class, String.class, int.class, CreativeTabs.class},
                    new Object[]{id, model, icon, dur, CreativeTabs.field_78037_j});
            category = "bow";
            try {
                GeoAutoPose.patchBow(item, ItemMetadataVariants.resolveLocations(model, icon)[0], name);
            } catch (Throwable t) {
                log("GeoAutoPose.patchBow(" + name + ") failed: " + t);
            }
            // Модели натяжения лука
            try {
                ResourceLocation[] bowLoc = ItemMetadataVariants.resolveLocations(model, icon);
                // Bow pull models are registered from the same model and texture locations; a
                // failure here is logged and does not stop registration.
                BowPullModels.register(item, bowLoc[0], bowLoc[1]);
            } catch (Throwable t) {
                log("BowPullModels.register(" + name + ") failed: " + t);
            }
        } else if ("sword".equals(type)) {
            // Урон из конфига применяется к мечу после создания
            float configDamage = getFloat(o, "damage", 3.0f);
            // Use EnumHelper to create material so Item constructor works
            String matName = "GECKO_CFG_" + sanitize(name) + "_" + id;
            // Unset keys fall back to harvest level 0, 250 uses, efficiency 6, damage 3 and
            // enchantability 10.
            EnumToolMaterial mat = EnumHelper.addToolMaterial(matName,
                getInt(o, "harvestLevel", 0),   // harvest level
                getInt(o, "durability", 250),   // max uses
                getFloat(o, "efficiency", 6f),   // efficiency
                configDamage,                    // damage
                getInt(o, "enchantability", 10)  // enchantability
            );
            item = (Item) construct(C_SWORD,
                new Class<?>[]{int.class, EnumToolMaterial.class, String.class, String.class, CreativeTabs.class},
                new Object[]{id, mat, model, icon, CreativeTabs.field_78037_j});
            category = "sword";
            // урон из конфига
            ItemStatsApply.overrideSwordDamage(item, configDamage);
            try {
                GeoAutoPose.patchSword(item, ItemMetadataVariants.resolveLocations(model, icon)[0], name);
            } catch (Throwable t) {
                log("GeoAutoPose.patchSword(" + name + ") failed: " + t);
            }
        } else if ("shield".equals(type)) {
            int dur = getInt(o, "durability", 336);
            // Shields use durability 336 unless the JSON sets one.
            item = (Item) construct(C_SHIELD,
                    new Class<?>[]{int.class, String.class, String.class, int.class, CreativeTabs.class},
                    new Object[]{id, model, icon, dur, CreativeTabs.field_78037_j});
            category = "shield";
        } else {
            // Generic item via GeckoVariantItemFactory.
            item = GeckoVariantItemFactory.construct(id, model, icon);
            // Fallback when the variant factory returns null; errors from the reflective
            // constructor propagate to scan.
            if (item == null) {
                // Fallback to C_ITEM if factory returned null
                item = (Item) construct(C_ITEM,
                        new Class<?>[]{int.class, String.class, String.class},
                        new Object[]{id, model, icon});
            }
            item.func_77637_a(CreativeTabs.field_78026_f); // MISC
            category = "item";
        }

        // Name and GameRegistry registration come before stats and renderers, so a later failure
        // in this method still leaves the item registered while scan counts the file as skipped.
        item.func_77655_b(name);                                          // unlocalized name
        GameRegistry.registerItem(item, name);                            // GameRegistry key (string name)

        // Durability and stack size from the JSON override whatever the constructor or material
        // set.
        if (o.has("durability")) ItemStatsApply.applyDurability(item, o.get("durability").getAsInt());
        if (o.has("stacksize"))  ItemStatsApply.applyMaxStack(item, o.get("stacksize").getAsInt());
        // Applied only when "damage" is present and the object really is an ItemSword; other
        // categories ignore the key.
        if (o.has("damage") && item instanceof ItemSword)
            ItemStatsApply.overrideSwordDamage(item, o.get("damage").getAsFloat());

        // Both lookup maps are keyed by the item's field_77779_bT value, which is the same key
        // later used for renderer registration.
        CATEGORY.put(item.field_77779_bT, category);
        NAME.put(item.field_77779_bT, name);

        // Регистрируем метадата-вариант для всех plain item (не-оружие/броня).
        if (plainItem) {
            // Plain items always get a variant entry, at metadata 0 unless the JSON sets one.
            int metadata = o.has("metadata") ? o.get("metadata").getAsInt() : 0;
            ResourceLocation[] loc = ItemMetadataVariants.resolveLocations(model, icon);
            ItemMetadataVariants.register(item.field_77779_bT, metadata, name, loc[0], loc[1]);
        }

        item.func_77664_n();

        // Geo renderers - our custom renderers instead of base renderers
        registerGeckoItemRenderer(item, category, name);

        // Центровка display-поз предмета по .geo.json
        try {
            // Display centering runs for every item category; a failure is logged and the item
            // still counts as registered.
            GeoAutoPose.patchDisplayCentering(item, ItemMetadataVariants.resolveLocations(model, icon)[0], category);
        } catch (Throwable t) {
            log("GeoAutoPose.patchDisplayCentering(" + name + ") failed: " + t);
        }

        registered++;
    }

    /** Register Forge IItemRenderer for the item via MinecraftForgeClient. */
    private static void registerGeckoItemRenderer(Item item, String category, String name) {
        // Every failure in this method is printed and swallowed, so an item without a renderer
        // still counts as registered.
        try {
            // Create the item renderer instance
            Class<?> rendererCls = Class.forName(C_ITEM_RENDERER);
            Constructor<?> rc = rendererCls.getDeclaredConstructor();
            rc.setAccessible(true);
            Object geckoRenderer = rc.newInstance();

            // Wrap with the per-item overrides
            Class<?> iir = Class.forName("net.minecraftforge.client.IItemRenderer");
            // The wrapper takes the category and name so it can apply per-item behaviour; the cast
            // throws if the renderer class does not implement IItemRenderer.
            Object wrapped = new GeckoItemRendererWrapper((IItemRenderer) geckoRenderer, category, name);

            // Register via Forge
            Class<?> mfc = Class.forName("net.minecraftforge.client.MinecraftForgeClient");
            // registerItemRenderer is looked up by reflection with an (int, IItemRenderer)
            // signature and called statically, which is why null is passed as the target.
            mfc.getMethod("registerItemRenderer", int.class, iir).invoke(null, item.field_77779_bT, wrapped);

        } catch (Throwable t) {
            System.out.println("[GeckolibAddon][DEBUG] registerGeckoItemRenderer(" + item.field_77779_bT + ") failed: " + t);
        }
    }

    /** Привязывает TESR к классу TileEntity блоков (один раз) и регистрирует item-рендерер для блока. */
    private static void registerGeckoBlockRenderer(Block b) {
        // The whole body is best effort: any error is discarded, and the block keeps whatever
        // renderer state was reached.
        try {
            Class<?> tesrBase = Class.forName("net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer");
            Class<?> teBase  = Class.forName("net.minecraft.tileentity.TileEntity");
            Class<?> teCls   = Class.forName(C_BLOCK_TE);

            // Привязать TESR к классу TileEntity (делается один раз)
            if (!blockTesrBound) {
                Class<?> tesrCls = Class.forName(C_BLOCK_TESR);
                Constructor<?> tc = tesrCls.getDeclaredConstructor();
                tc.setAccessible(true);
                blockTesr = tc.newInstance();
                wrappedBlockTesr = new GeckoBlockTesrWrapper(
                        (TileEntitySpecialRenderer) blockTesr);
                Class<?> clientReg = Class.forName("cpw.mods.fml.client.registry.ClientRegistry");
                clientReg.getMethod("bindTileEntitySpecialRenderer", Class.class, tesrBase)
                         .invoke(null, teCls, wrappedBlockTesr);
                blockTesrBound = true;
            }

            // ResourceLocation-ы модели, текстуры и анимации блока
            Object rlModel = b.getClass().getMethod(B_GET_MODEL).invoke(b);
            Object rlTex   = b.getClass().getMethod(B_GET_TEX).invoke(b);
            Object rlAnim  = b.getClass().getMethod(B_GET_ANIM).invoke(b);

            // Создаём TileEntity экземпляр для рендерера (рендереру нужен TE)
            TileEntity te =
                    BlockMetadataVariants.newTileEntity(
                            (ResourceLocation) rlModel,
                            (ResourceLocation) rlTex,
                            (ResourceLocation) rlAnim);

            // Создаём блочный рендерер и оборачиваем его в GeckoVariantBlockItemRenderer.
            Class<?> rendCls = Class.forName(C_BLOCK_RENDERER);
            // The renderer class needs a public (TileEntitySpecialRenderer, TileEntity)
            // constructor; it receives the shared wrapped TESR, so binding above must have
            // succeeded first.
            Object blockRenderer = rendCls.getConstructor(tesrBase, teBase).newInstance(wrappedBlockTesr, te);
            // Регистрируем item-рендерер блока через MinecraftForgeClient.
            Class<?> iir = Class.forName("net.minecraftforge.client.IItemRenderer");
            Object wrappedBlockRenderer = new GeckoVariantBlockItemRenderer(
                    (IItemRenderer) blockRenderer, b, te);
            Class<?> mfc = Class.forName("net.minecraftforge.client.MinecraftForgeClient");
            // Keyed by the block's field_71990_ca value, so the block's item form uses this
            // renderer.
            mfc.getMethod("registerItemRenderer", int.class, iir)
                    .invoke(null, b.field_71990_ca, wrappedBlockRenderer);
        } catch (Throwable e) { /* block renderer registration — best effort */ }
    }

    /**
     * Looks up the constructor whose parameter types exactly match sig and opens non-public ones;
     * boxed values in args are unboxed for primitive parameters such as int. Any lookup or
     * constructor error is thrown to the caller.
     */
    private static Object construct(String cls, Class<?>[] sig, Object[] args) throws Exception {
        Class<?> c = Class.forName(cls);
        Constructor<?> ctor = c.getDeclaredConstructor(sig);
        ctor.setAccessible(true);
        return ctor.newInstance(args);
    }

    private static boolean slotItemTaken(int id) {
        int real = id + 256;
        // A slot counts as taken when it is out of the array's range as well as when it is
        // occupied; for example id -300 gives slot -44 and is rejected.
        return real < 0 || real >= Item.field_77698_e.length || Item.field_77698_e[real] != null;
    }
    private static boolean slotBlockTaken(int id) {
        // Same rule for blocks, with the id used directly as the index and no offset.
        return id < 0 || id >= Block.field_71973_m.length || Block.field_71973_m[id] != null;
    }

    /**
     * "model" may be a string or an object with a "name" field; anything else, including an object
     * without a name, falls back to "items/item".
     */
    private static String model(JsonObject o) {
        JsonElement e = o.get("model");
        if (e != null && e.isJsonPrimitive()) return e.getAsString();
        if (e != null && e.isJsonObject()) { JsonElement n = e.getAsJsonObject().get("name"); if (n != null) return n.getAsString(); }
        return "items/item";
    }
    private static String icon(JsonObject o, String def) {
        JsonElement e = o.get("icon");
        // Only a primitive "icon" is used; an object or array silently falls back to the model
        // path.
        if (e != null && e.isJsonPrimitive()) return e.getAsString();
        return def;
    }
    /**
     * A key that is present but not numeric throws, which skips the whole file.
     */
    private static int getInt(JsonObject o, String k, int def) { return o.has(k) ? o.get(k).getAsInt() : def; }
    private static float getFloat(JsonObject o, String k, float def) { return o.has(k) ? o.get(k).getAsFloat() : def; }

    /** Sanitize for a registry material name. */
    private static String sanitize(String s) {
        // Every character outside A-Z, a-z, 0-9 and underscore becomes "_" before upper-casing,
        // and null becomes "ITEM"; for example "ice-blade 2" gives "ICE_BLADE_2".
        return (s == null ? "ITEM" : s).replaceAll("[^A-Za-z0-9_]", "_").toUpperCase();
    }

    /**
     * Package-private, so other classes in this package can write under the same log prefix.
     */
    static void log(String s) { System.out.println("[GeckolibAddon] " + s); }
}
