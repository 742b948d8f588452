/*
 * Keeps a static registry of variants, keyed by block id and then by an integer type, where each
 * variant carries a name, a model and a texture, and builds the block-side behavior around it.
 * register fills BY_BLOCK, and metadatasFor, fillSubItems and resolveUnlocalizedName read it back
 * to list item stacks and names per type. Placement flows from the generated block through
 * onPlaced into setType, which writes the stack's func_77960_j value into a field found by
 * reflection on the tile entity; readType reads that field back. The NBT helpers share one key,
 * and the description packet helpers pair a full tile entity write with a read on the receiving
 * side.
 */
package com.github.norlarel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.packet.Packet;
import net.minecraft.network.packet.Packet132TileEntityData;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public final class BlockMetadataVariants {

    private BlockMetadataVariants() {}

    /**
     * Immutable holder for one registered variant; only register creates instances.
     */
    public static final class Variant {
        public final String name;
        public final ResourceLocation model;
        public final ResourceLocation texture;
        Variant(String name, ResourceLocation model, ResourceLocation texture) {
            this.name = name;
            this.model = model;
            this.texture = texture;
        }
    }

    /**
     * The outer key is the block id and the inner key is the type; an inner map is created on the
     * first register call for a block.
     */
    private static final Map<Integer, Map<Integer, Variant>> BY_BLOCK = new HashMap<Integer, Map<Integer, Variant>>();

    /**
     * Registering the same block id and type again replaces the earlier variant.
     */
    public static void register(int blockId, int type, String name,
                                ResourceLocation model, ResourceLocation texture) {
        Map<Integer, Variant> m = BY_BLOCK.get(blockId);
        if (m == null) { m = new HashMap<Integer, Variant>(); BY_BLOCK.put(blockId, m); }
        m.put(type, new Variant(name, model, texture));
    }

    /**
     * True once any type has been registered for the id, whichever types they are.
     */
    public static boolean owns(int blockId) { return BY_BLOCK.containsKey(blockId); }

    /**
     * Returns null when either the block id or the type has no entry.
     */
    public static Variant variant(int blockId, int type) {
        Map<Integer, Variant> m = BY_BLOCK.get(blockId);
        return m == null ? null : m.get(type);
    }

    public static String nameFor(int blockId, int type) {
        Variant v = variant(blockId, type);
        return v != null ? v.name : null;
    }

    public static int[] metadatasFor(int blockId) {
        Map<Integer, Variant> m = BY_BLOCK.get(blockId);
        // An unknown block or an empty map still yields one type, 0, so callers always get at
        // least one sub item.
        if (m == null || m.isEmpty()) return new int[]{0};
        List<Integer> keys = new ArrayList<Integer>(m.keySet());
        // Sorted ascending, so types registered as 3, 0, 1 come back as {0, 1, 3}.
        Collections.sort(keys);
        int[] out = new int[keys.size()];
        for (int i = 0; i < keys.size(); i++) out[i] = keys.get(i);
        return out;
    }

    /**
     * Passes the model and icon strings through two static methods on the class named
     * RENTaLCrAFtnGU, reached by reflection. The model result gets a "geo/" prefix, and both
     * locations go in the "geckolib3" domain. Reflection and invocation errors propagate to the
     * caller.
     */
    public static ResourceLocation[] resolveLocations(String model, String icon) throws Exception {
        Class<?> cls = Class.forName("RENTaLCrAFtnGU");
        Method modelPath = cls.getDeclaredMethod("rEntalCRafTunQ", String.class);
        Method texPath = cls.getDeclaredMethod("RenTALCraFtqHu", String.class);
        modelPath.setAccessible(true);
        texPath.setAccessible(true);
        String geo = (String) modelPath.invoke(null, model);
        String tex = (String) texPath.invoke(null, icon);
        return new ResourceLocation[]{
                new ResourceLocation("geckolib3", "geo/" + geo),
                new ResourceLocation("geckolib3", tex)
        };
    }

    public static String resolveUnlocalizedName(int blockId, ItemStack stack, String fallback) {
        // A null stack is read as type 0. A variant named "foo" gives "tile.foo", and a missing
        // variant gives the fallback.
        String n = nameFor(blockId, stack == null ? 0 : stack.func_77960_j());
        return n != null ? "tile." + n : fallback;
    }

    public static void fillSubItems(int blockId, Item item, List list) {
        // Adds one stack of count 1 per type, so an unregistered block still contributes the type
        // 0 stack.
        for (int type : metadatasFor(blockId)) {
            list.add(new ItemStack(item, 1, type));
        }
    }

    /**
     * Tries the factory first and also falls through when it returns null. The second attempt uses
     * the no-argument constructor of the class named REntAlcRAFTMs1. Both failures are logged to
     * stderr and end in null.
     */
    public static TileEntity newTileEntity() {
        try {
            TileEntity te = GeckoVariantBlockTEFactory.newInstance();
            if (te != null) return te;
        } catch (Throwable t) {
            System.err.println("[GeckolibAddon] BlockMetadataVariants.newTileEntity failed: " + t);
        }
        try {
            return (TileEntity) Class.forName("REntAlcRAFTMs1").getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            System.err.println("[GeckolibAddon] BlockMetadataVariants.newTileEntity fallback failed: " + t);
            return null;
        }
    }

    /**
     * Same two-step order as the no-argument form; here the fallback uses a constructor that takes
     * three ResourceLocations in model, texture, animation order.
     */
    public static TileEntity newTileEntity(ResourceLocation model, ResourceLocation texture,
                                           ResourceLocation anim) {
        try {
            TileEntity te = GeckoVariantBlockTEFactory.newInstance(model, texture, anim);
            if (te != null) return te;
        } catch (Throwable t) {
            System.err.println("[GeckolibAddon] BlockMetadataVariants.newTileEntity(baked) failed: " + t);
        }
        try {
            Class<?> rlCls = Class.forName("net.minecraft.util.ResourceLocation");
            return (TileEntity) Class.forName("REntAlcRAFTMs1")
                    .getDeclaredConstructor(rlCls, rlCls, rlCls)
                    .newInstance(model, texture, anim);
        } catch (Throwable t) {
            System.err.println("[GeckolibAddon] BlockMetadataVariants.newTileEntity(baked) fallback failed: " + t);
            return null;
        }
    }

    /**
     * Runs after the base placement logic in the generated block. It does nothing when there is no
     * tile entity at the position or no stack, and it logs any error instead of throwing.
     */
    public static void onPlaced(World world, int x, int y, int z, ItemStack stack) {
        try {
            TileEntity te = world.func_72796_p(x, y, z);
            if (te == null || stack == null) return;
            setType(te, stack.func_77960_j());
        } catch (Throwable t) {
            System.err.println("[GeckolibAddon] BlockMetadataVariants.onPlaced failed: " + t);
        }
    }

    /**
     * readTypeFromNBT and writeTypeToNBT both use this key, so a written type is read back under
     * the same name.
     */
    private static final String NBT_KEY = "GeckoType";

    public static int readTypeFromNBT(NBTTagCompound nbt) {
        return nbt.func_74762_e(NBT_KEY);
    }

    public static void writeTypeToNBT(NBTTagCompound nbt, int type) {
        nbt.func_74768_a(NBT_KEY, type);
    }

    public static Packet buildDescriptionPacket(TileEntity te) {
        NBTTagCompound nbt = new NBTTagCompound();
        te.func_70310_b(nbt);
        // Uses the tile entity's own coordinate fields and -1 as the packet's action value;
        // applyDescriptionPacket passes the same compound to func_70307_a on the other side.
        return new Packet132TileEntityData(te.field_70329_l, te.field_70330_m, te.field_70327_n, -1, nbt);
    }

    public static void applyDescriptionPacket(TileEntity te, Packet132TileEntityData pkt) {
        te.func_70307_a(pkt.field_73331_e);
    }

    // Per tile entity class, the reflective "geckoType" field (null when absent).
    private static final Map<Class<?>, Field> TYPE_FIELD_CACHE = new HashMap<Class<?>, Field>();

    /**
     * Yields 0 both when the class has no such field and when reading it fails.
     */
    static int readType(TileEntity te) {
        Field f = typeField(te.getClass());
        if (f == null) return 0;
        try { return f.getInt(te); } catch (Throwable t) { return 0; }
    }

    /**
     * Does nothing, silently, when the field is missing or the write fails.
     */
    static void setType(TileEntity te, int type) {
        Field f = typeField(te.getClass());
        if (f == null) return;
        try { f.setInt(te, type); } catch (Throwable ignored) {}
    }

    /**
     * Caches misses as null too, so a class without the field is searched only once.
     * getDeclaredField looks only at the class itself, not its superclasses. The method is
     * synchronized because the cache is a plain HashMap.
     */
    private static synchronized Field typeField(Class<?> cls) {
        if (TYPE_FIELD_CACHE.containsKey(cls)) return TYPE_FIELD_CACHE.get(cls);
        Field found = null;
        try {
            found = cls.getDeclaredField(GeckoVariantBlockTEFactory.TYPE_FIELD_NAME);
            found.setAccessible(true);
        } catch (Throwable ignored) {}
        TYPE_FIELD_CACHE.put(cls, found);
        return found;
    }
}
