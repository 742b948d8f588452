/*
 * Fits .geo.json models into the hand and into inventory and entity views by replacing an item's
 * per-render-type transform objects through reflection. Each patch entry reads and caches the
 * model's JSON root and gets its bounding box from GeoModelGeometry. It then uses composeTransform
 * to build a nine-float {translate, rotation, scale} array, finds the item's getter that takes an
 * ItemRenderType, locates the field holding the returned instance and stores a newly constructed
 * transform in it. Equipped patches record the item name in a static set that isAutoPosed reads
 * later. ROOT_CACHE and AUTO_POSED are static state shared by every call, and each patch entry
 * catches and prints any Throwable instead of rethrowing.
 */
package com.github.norlarel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;

/**
 * Auto-pose .geo.json моделей так, чтобы они вставали в руку.
 *
 * Масштаб и сдвиг выбираются так, чтобы grip-точка модели попадала туда же,
 * где grip-точка reference-модели:
 *
 *   scale = s0 * LEN_ref / LEN_actual * wrapper
 *   translation = T0 + R(rx, ry, rz) * (s0 * grip_ref - scale * grip_actual) * 0.0625
 *
 * где T0, s0, grip_ref — базовые значения и reference-точка.
 */
final class GeoAutoPose {

    // -----------------------------------------------------------------------------------------
    // Константы для EQUIPPED-клинка (sword)
    // -----------------------------------------------------------------------------------------
    private static final float[] BASE_TRANSLATE = {0.9F, 0.7F, 0.8F};
    /**
     * Angles in degrees. itemRotationMatrix composes them as Rx·Ry·Rz to rotate the grip offset,
     * and they are also written unchanged into the rotation slots of the result.
     */
    private static final float BASE_RX = 110.0F;
    private static final float BASE_RY = 160.0F;
    private static final float BASE_RZ = 225.0F;
    private static final float BASE_SCALE = 1.5F;

    /** Grip-точка reference-клинка (длина 24.5). */
    private static final float[] REF_GRIP = {0.0F, -3.33F, 0.0F};
    /** Длина reference-клинка в .geo-единицах (Y-size). */
    private static final float REF_LENGTH = 24.5F;

    /** Смещение grip внутрь handle-bone, в долях от его высоты: рука встаёт не в самый низ рукояти. */
    private static final float GRIP_INSET_FRACTION = 0.2F;

    /** Дополнительный масштаб обёртки (wrapper) для EQUIPPED. */
    private static final float WRAPPER_SCALE = 1.5F;

    // -----------------------------------------------------------------------------------------
    // EQUIPPED_FIRST_PERSON — базовые значения для вида от первого лица.
    // -----------------------------------------------------------------------------------------
    private static final float[] FP_BASE_TRANSLATE = {-0.3F, 0.7F, 0.6F};
    /**
     * First-person base values. The sword first-person pose and patchArmor's first-person pose
     * both use this rotation and these scales; the sword pose also uses FP_BASE_TRANSLATE.
     */
    private static final float FP_BASE_RX = 1.0F;
    private static final float FP_BASE_RY = -50.0F;
    private static final float FP_BASE_RZ = -20.0F;
    private static final float FP_BASE_SCALE = 1.0F;
    private static final float FP_WRAPPER_SCALE = 1.0F;

    // -----------------------------------------------------------------------------------------
    // BOW — grip не ищется по handle-bone: используется BOW_REF_GRIP (начало координат .geo),
    // длина — наибольшая сторона bbox.
    // -----------------------------------------------------------------------------------------
    private static final float[] BOW_BASE_TRANSLATE = {1.4F, -0.5F, 1.0F};
    /**
     * Both the reference grip and the grip passed in for a bow are BOW_REF_GRIP, so the offset
     * term is zero and the equipped translation comes out as exactly BOW_BASE_TRANSLATE.
     */
    private static final float BOW_BASE_RX = 135.0F;
    private static final float BOW_BASE_RY = 160.0F;
    private static final float BOW_BASE_RZ = 225.0F;
    private static final float BOW_BASE_SCALE = 1.5F;
    /** Точка, которая считается ручкой лука. */
    private static final float[] BOW_REF_GRIP = {0.0F, 0.0F, 0.0F};
    /**
     * Paired with the bbox's longest side: scale = 1.5 * 34.8 / longest * 1.5, so a bow whose
     * longest side is 34.8 gets a scale of 2.25.
     */
    private static final float BOW_REF_LENGTH = 34.8F;

    // -----------------------------------------------------------------------------------------
    // Reference-значения руки для центрирования по bbox (.geo.json units).
    // -----------------------------------------------------------------------------------------
    /** Центр reference-bbox для EQUIPPED. */
    private static final float[] HAND_EQ_CENTER = {-0.073F, 1.473F, -0.059F};
    /** Центр reference-bbox для EQUIPPED_FIRST_PERSON. */
    private static final float[] HAND_FP_CENTER = {-0.14F, 1.221F, 0.79F};

    /** Диагонали reference-bbox. */
    private static final float HAND_EQ_DIAGONAL = 3.971F;
    private static final float HAND_FP_DIAGONAL = 1.716F;

    /** Shape factor для armor. */
    private static final float ARMOR_SHAPE_FACTOR = 0.78F;
    /** Target диагональ = HAND_diag * shape_factor. */
    private static final float ARMOR_EQ_TARGET_DIAGONAL = 3.09738F;
    private static final float ARMOR_FP_TARGET_DIAGONAL = 1.3384799F;

    /**
     * Rotation for the bow's first-person pose. Its scale there comes from the fixed reference
     * diagonal in patchEquipped, not from these constants.
     */
    private static final float BOW_FP_RX = 1.0F;
    private static final float BOW_FP_RY = -50.0F;
    private static final float BOW_FP_RZ = 0.0F;
    private static final float BOW_FP_SHAPE_FACTOR = 0.95F;
    private static final float BOW_FP_TARGET_DIAGONAL = 1.6301999F;

    private static final float[] ARMOR_BASE_TRANSLATE = {0.9F, 0.7F, 0.8F};
    /**
     * patchArmor passes this rotation, ARMOR_BASE_SCALE and ARMOR_WRAPPER_SCALE to
     * composeTransform, with HAND_EQ_CENTER as the translation base.
     */
    private static final float ARMOR_BASE_RX = 110.0F;
    private static final float ARMOR_BASE_RY = 160.0F;
    private static final float ARMOR_BASE_RZ = 225.0F;
    private static final float ARMOR_BASE_SCALE = 1.5F;
    private static final float ARMOR_WRAPPER_SCALE = 1.5F;

    // -----------------------------------------------------------------------------------------
    // DISPLAY-режимы (INVENTORY/ENTITY): базовые значения по категориям, центрируемые по bbox.
    // [0..2] translate, [3..5] rotation, [6..8] scale.
    // -----------------------------------------------------------------------------------------
    private static final int CAT_SWORD = 0;
    /**
     * Each CAT_* value is a row index into INVENTORY_BASE, so the rows must stay in the order
     * sword, bow, shield, item, armor; categoryIndex maps the caller's strings onto these values.
     */
    private static final int CAT_BOW = 1;
    private static final int CAT_SHIELD = 2;
    private static final int CAT_ITEM = 3;
    private static final int CAT_ARMOR = 4;

    /** Пикселей на единицу displayItem Y. */
    private static final float INVENTORY_PX_PER_UNIT_UP = 8.6603F;

    /** Подъём armor-ассетов в инвентаре, в пикселях. */
    private static final float ARMOR_INVENTORY_LIFT_PX = 16.0F;

    /** {translateX, translateY, translateZ, rotX, rotY, rotZ, scaleX, scaleY, scaleZ} для INVENTORY, по CAT_*. */
    private static final float[][] INVENTORY_BASE = {
            // x      y      z    rx      ry      rz    s
            {-0.7F, -0.6F, 0.0F, -45.0F, 135.0F, 45.0F, 2.0F, 2.0F, 2.0F}, // sword
            {-0.7F, -0.6F, 0.0F, -45.0F, 135.0F, 45.0F, 2.0F, 2.0F, 2.0F}, // bow
            {0.0F, -0.6F, 0.0F, 0.0F, 225.0F, 0.0F, 2.0F, 2.0F, 2.0F}, // shield
            {0.0F, -0.6F, 0.0F, 0.0F, 225.0F, 0.0F, 2.0F, 2.0F, 2.0F}, // item
            // armor
            {0.0F, 0.34751105F, 0.0F,
                    0.0F, -180.0F, 0.0F, 2.0F, 2.0F, 2.0F},
    };

    /**
     * Passed as refPivot so that the reference term of the offset drops out. Every call shares
     * this one array, and composeTransform only reads it.
     */
    private static final float[] ZERO3 = {0.0F, 0.0F, 0.0F};

    /** Множитель .geo units → GL units (16 geo = 1 GL). */
    private static final float GEO_TO_GL = 0.0625F;

    /**
     * Returns true only for the two equipped render types and only for names that a successful
     * equipped patch has added to AUTO_POSED. A null name, or any other render type, gives false.
     */
    static boolean isAutoPosed(String itemName, String renderTypeName) {
        return ("EQUIPPED".equals(renderTypeName) || "EQUIPPED_FIRST_PERSON".equals(renderTypeName))
                && itemName != null && AUTO_POSED.contains(itemName);
    }

    private GeoAutoPose() {
    }

    /**
     * The only gate is a null check, so any non-null location reaches patchEquipped's body.
     */
    private static boolean inScope(ResourceLocation model) {
        return model != null;
    }

    /**
     * Parsed roots keyed by resource location and never evicted, so each model is read once after
     * its first successful parse. Parse failures are not cached and are retried on the next call.
     */
    private static final Map<ResourceLocation, JsonObject> ROOT_CACHE = new HashMap<>();
    /**
     * Filled by patchEquipped and applyEquippedTransforms whenever a transform field is replaced;
     * duplicate names collapse into one entry.
     */
    private static final Set<String> AUTO_POSED = new HashSet<>();

    /**
     * For swords, the length is the bbox Y size and the grip comes from computeSwordGrip.
     */
    static void patchSword(Item item, ResourceLocation model, String itemName) {
        patchEquipped(item, model, itemName, true);
    }

    /**
     * For bows, the length is the bbox's longest side and the grip is the fixed BOW_REF_GRIP.
     */
    static void patchBow(Item item, ResourceLocation model, String itemName) {
        patchEquipped(item, model, itemName, false);
    }

    // Кости, чьё имя указывает на рукоять.
    private static final GeoModelGeometry.BoneNameFilter HANDLE_BONE_FILTER =
            new GeoModelGeometry.BoneNameFilter() {
                @Override
                public boolean matches(String lowercaseBoneName) {
                    // Substring match on an already-lowercased name, so bones such as
                    // "blade_handle" or "hilt2" count as handle bones.
                    return lowercaseBoneName.contains("handle") || lowercaseBoneName.contains("hilt");
                }
            };

    /** Матрицы поворота 3x3 (row-major) вокруг осей X, Y, Z. */
    private static float[] rotXMat(float deg) {
        // Row-major rotation about X by deg degrees. For example, at 90 it has c≈0 and s=1 and
        // maps (0,1,0) to (0,0,1).
        double r = Math.toRadians(deg);
        float c = (float) Math.cos(r);
        float s = (float) Math.sin(r);
        return new float[]{1f, 0f, 0f, 0f, c, -s, 0f, s, c};
    }

    private static float[] rotYMat(float deg) {
        double r = Math.toRadians(deg);
        float c = (float) Math.cos(r);
        float s = (float) Math.sin(r);
        return new float[]{c, 0f, s, 0f, 1f, 0f, -s, 0f, c};
    }

    private static float[] rotZMat(float deg) {
        double r = Math.toRadians(deg);
        float c = (float) Math.cos(r);
        float s = (float) Math.sin(r);
        return new float[]{c, -s, 0f, s, c, 0f, 0f, 0f, 1f};
    }

    /**
     * Row-major product a·b written into a new array; neither input is modified.
     */
    private static float[] matMul(float[] a, float[] b) {
        float[] r = new float[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float s = 0f;
                for (int k = 0; k < 3; k++) {
                    s += a[i * 3 + k] * b[k * 3 + j];
                }
                r[i * 3 + j] = s;
            }
        }
        return r;
    }

    /**
     * Multiplies the row-major 3x3 matrix m by the column vector v and returns a new three-element
     * array.
     */
    private static float[] matVec(float[] m, float[] v) {
        return new float[]{
                m[0] * v[0] + m[1] * v[1] + m[2] * v[2],
                m[3] * v[0] + m[4] * v[1] + m[5] * v[2],
                m[6] * v[0] + m[7] * v[1] + m[8] * v[2]
        };
    }

    // -----------------------------------------------------------------------------------------
    // Reflection helpers (без привязки к конкретному маппингу).
    // -----------------------------------------------------------------------------------------

    private static Method findTransformGetter(Class<?> itemCls, Class<?> itemRenderTypeCls) {
        // Первый публичный метод с единственным параметром ItemRenderType.
        for (Method m : itemCls.getMethods()) {
            // getMethods includes inherited public methods. The first one whose only parameter is
            // the ItemRenderType class wins, in whatever order getMethods returns them. Null makes
            // the callers stop without patching.
            Class<?>[] params = m.getParameterTypes();
            if (params.length == 1 && params[0] == itemRenderTypeCls) {
                return m;
            }
        }
        return null;
    }

    private static Field findFieldHolding(Class<?> itemCls, Class<?> transformCls,
                                          Object item, Object current) throws IllegalAccessException {
        for (Class<?> c = itemCls; c != null && c != Item.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() != transformCls) {
                    continue;
                }
                // Needed so that private fields can be read here and written later by the callers.
                f.setAccessible(true);
                // Matching is by identity, so the field is only found when the getter returns
                // the stored instance itself. Fields of exactly this type declared on the item's
                // class and its superclasses below Item are searched, and if two hold the same
                // instance, the first one found wins.
                if (f.get(item) == current) {
                    return f;
                }
            }
        }
        return null;
    }

    private static JsonObject rootFor(ResourceLocation model) throws IOException {
        // A hit returns the shared cached object itself, so callers must only read the tree.
        JsonObject cached = ROOT_CACHE.get(model);
        if (cached != null) {
            return cached;
        }
        // The stream is closed in the finally block even when parsing throws. Any I/O or parse
        // exception propagates to the calling patch method's catch.
        InputStream in = Minecraft.func_71410_x().func_110442_L().func_110536_a(model).func_110527_b();
        JsonObject root;
        try {
            InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            // getAsJsonObject throws if the top-level JSON is not an object, so a file with an
            // array or primitive at the top level ends the patch through the caller's catch.
            root = new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            in.close();
        }
        // Only non-null roots are cached, so a miss is tried again on the next call.
        if (root != null) {
            ROOT_CACHE.put(model, root);
        }
        return root;
    }

    static void patchArmor(Item item, ResourceLocation model, String itemName) {
        if (model == null) return;
        try {
            JsonObject root = rootFor(model);
            if (root == null) return;
            GeoModelGeometry.Bounds bounds = GeoModelGeometry.computeBounds(root);
            if (bounds == null) return;
            float diag = bounds.diagonal();
            // Guards the division by diag in composeTransform; a degenerate or empty box leaves
            // the item untouched.
            if (diag < 1.0e-3f) return;

            float[] bboxCenter = {
                    (bounds.minX + bounds.maxX) * 0.5f,
                    (bounds.minY + bounds.maxY) * 0.5f,
                    (bounds.minZ + bounds.maxZ) * 0.5f
            };

            // Reference-диагонали для EQUIPPED и EQUIPPED_FIRST_PERSON.
            float refEqDiag = 22.025812F;
            float refFpDiag = 21.415678F;

            // With ZERO3 as the reference pivot, the translation moves the bbox centre onto
            // HAND_EQ_CENTER. Scale = 1.5 * 22.025812 / diag * 1.5, so a diagonal of 22.025812
            // gives 2.25. With a centre of (0,8,0), the offset before rotation is (0,
            // -2.25*8*0.0625, 0) = (0,-1.125,0).
            float[] eqXform = composeTransform(HAND_EQ_CENTER, ARMOR_BASE_RX, ARMOR_BASE_RY, ARMOR_BASE_RZ,
                    ARMOR_BASE_SCALE, ZERO3, refEqDiag, ARMOR_WRAPPER_SCALE, diag, bboxCenter);
            // Same centring onto HAND_FP_CENTER, with scale = 21.415678 / diag, so a diagonal of
            // 42.831356 gives 0.5.
            float[] fpXform = composeTransform(HAND_FP_CENTER, FP_BASE_RX, FP_BASE_RY, FP_BASE_RZ,
                    FP_BASE_SCALE, ZERO3, refFpDiag, FP_WRAPPER_SCALE, diag, bboxCenter);

            applyEquippedTransforms(item, model, eqXform, fpXform, itemName);
        } catch (Throwable t) {
            // Fields replaced before the failure keep their new transforms; nothing is rolled
            // back.
            log("patchArmor(" + model + ") упал: " + t);
        }
    }

    /**
     * Применить две EQUIPPED-трансформации на предмет (используется patchArmor).
     */
    private static void applyEquippedTransforms(Item item, ResourceLocation model,
                                                float[] eqXform, float[] fpXform, String itemName) throws Exception {
        // The render-type enum is loaded by name. A ClassNotFoundException, or a transform class
        // with no nine-float constructor, is thrown out to patchArmor's catch.
        Class<?> irtCls = Class.forName("net.minecraftforge.client.IItemRenderer$ItemRenderType");
        Method getter = findTransformGetter(item.getClass(), irtCls);
        if (getter == null) {
            log("не нашли getter трансформа на " + item.getClass() + " (" + model + ")");
            return;
        }
        // The transform class is taken from the getter's return type, so the field search below
        // matches fields of exactly that type.
        Class<?> tfCls = getter.getReturnType();
        Constructor<?> ctor = tfCls.getDeclaredConstructor(
                float.class, float.class, float.class, float.class, float.class,
                float.class, float.class, float.class, float.class);
        ctor.setAccessible(true);
        // Only the EQUIPPED and EQUIPPED_FIRST_PERSON constants are handled; all other render
        // types keep their transforms.
        for (Object irtConst : irtCls.getEnumConstants()) {
            String name = ((Enum<?>) irtConst).name();
            float[] chosen;
            if ("EQUIPPED".equals(name)) {
                chosen = eqXform;
            } else if ("EQUIPPED_FIRST_PERSON".equals(name)) {
                chosen = fpXform;
            } else {
                continue;
            }
            // The current instance is read only so that findFieldHolding can find the field that
            // stores it by identity.
            Object current = getter.invoke(item, irtConst);
            Field f = findFieldHolding(item.getClass(), tfCls, item, current);
            if (f == null) {
                log("не нашли поле трансформа " + name + " на " + item.getClass() + " (" + model + ")");
                continue;
            }
            // The argument order follows composeTransform's layout: translate x, y, z, then
            // rotation x, y, z, then scale x, y, z.
            Object newTf = ctor.newInstance(
                    chosen[0], chosen[1], chosen[2], chosen[3], chosen[4], chosen[5],
                    chosen[6], chosen[7], chosen[8]);
            f.setAccessible(true);
            f.set(item, newTf);
            // The name is recorded once a field is actually replaced, so isAutoPosed reports true
            // even when only one of the two modes was patched.
            if (itemName != null) AUTO_POSED.add(itemName);
        }
    }

    private static void patchEquipped(Item item, ResourceLocation model, String itemName, boolean isSword) {
        if (!inScope(model)) return;
        try {
            JsonObject root = rootFor(model);
            if (root == null) {
                return;
            }
            GeoModelGeometry.Bounds bounds = GeoModelGeometry.computeBounds(root);
            if (bounds == null) {
                return;
            }

            // Длина: sword — размер по Y, bow — наибольшая сторона bbox.
            float actualLen = isSword ? bounds.sizeY() : bounds.longest();
            // Guards against dividing by a near-zero length; the item is left unchanged.
            if (actualLen < 1.0e-3f) {
                return;
            }

            float[] grip = isSword ? computeSwordGrip(root, bounds) : BOW_REF_GRIP;

            // Sword example: actualLen 49 gives scale = 1.5*24.5/49*1.5 = 1.125. For a grip at
            // (0,-6,0), the Y offset is (1.5*-3.33 - 1.125*-6)*0.0625 = 0.1096875. It is rotated
            // by R(110,160,225) and added to BASE_TRANSLATE.
            float[] equipped = isSword
                    ? composeTransform(BASE_TRANSLATE, BASE_RX, BASE_RY, BASE_RZ, BASE_SCALE,
                    REF_GRIP, REF_LENGTH, WRAPPER_SCALE, actualLen, grip)
                    : composeTransform(BOW_BASE_TRANSLATE, BOW_BASE_RX, BOW_BASE_RY, BOW_BASE_RZ,
                    BOW_BASE_SCALE, BOW_REF_GRIP, BOW_REF_LENGTH, WRAPPER_SCALE, actualLen, grip);

            float[] firstPerson;
            if (isSword) {
                // Scale = 24.5 / actualLen. A sword of length 24.5 whose grip equals REF_GRIP gets
                // scale 1 and a zero offset, so its translation is exactly FP_BASE_TRANSLATE.
                firstPerson = composeTransform(FP_BASE_TRANSLATE, FP_BASE_RX, FP_BASE_RY, FP_BASE_RZ,
                        FP_BASE_SCALE, REF_GRIP, REF_LENGTH, FP_WRAPPER_SCALE, actualLen, grip);
            } else {
                // Лук в FP центрируется по bbox и масштабируется по его диагонали.
                float[] bowCenter = {
                        (bounds.minX + bounds.maxX) * 0.5f,
                        (bounds.minY + bounds.maxY) * 0.5f,
                        (bounds.minZ + bounds.maxZ) * 0.5f
                };
                float bowDiag = bounds.diagonal();
                float refFpDiag = 26.083199F;
                // The scale is 26.083199 / diagonal, so a diagonal of 52.166398 gives 0.5, and the
                // bbox centre moves to HAND_FP_CENTER.
                firstPerson = composeTransform(HAND_FP_CENTER, BOW_FP_RX, BOW_FP_RY, BOW_FP_RZ, 1.0f,
                        ZERO3, refFpDiag, 1.0f, bowDiag, bowCenter);
            }

            // The same reflection sequence as applyEquippedTransforms, applied to the sword or bow
            // arrays computed above.
            Class<?> irtCls = Class.forName("net.minecraftforge.client.IItemRenderer$ItemRenderType");
            Method getter = findTransformGetter(item.getClass(), irtCls);
            if (getter == null) {
                log("не нашли getter трансформа на " + item.getClass() + " (" + model + ")");
                return;
            }
            Class<?> tfCls = getter.getReturnType();
            Constructor<?> ctor = tfCls.getDeclaredConstructor(
                    float.class, float.class, float.class, float.class, float.class,
                    float.class, float.class, float.class, float.class);
            ctor.setAccessible(true);

            for (Object irtConst : irtCls.getEnumConstants()) {
                String name = ((Enum<?>) irtConst).name();
                float[] chosen;
                if ("EQUIPPED".equals(name)) {
                    chosen = equipped;
                } else if ("EQUIPPED_FIRST_PERSON".equals(name)) {
                    chosen = firstPerson;
                } else {
                    continue;
                }
                // The field is identified by the identity of the instance the getter returns. A
                // getter that returns a copy or a computed object leaves no field found, and that
                // mode is skipped with a log line.
                Object current = getter.invoke(item, irtConst);
                Field f = findFieldHolding(item.getClass(), tfCls, item, current);
                if (f == null) {
                    log("не нашли поле трансформа " + name + " на " + item.getClass() + " (" + model + ")");
                    continue;
                }
                Object newTf = ctor.newInstance(
                        chosen[0], chosen[1], chosen[2], chosen[3], chosen[4], chosen[5],
                        chosen[6], chosen[7], chosen[8]
                );
                f.setAccessible(true);
                f.set(item, newTf);
                if (itemName != null) {
                    AUTO_POSED.add(itemName);
                }
            }
        } catch (Throwable t) {
            // Any Throwable, including reflection errors, is logged. Transforms already written
            // before the failure stay in place.
            log("patchEquipped(" + model + ") упал: " + t);
        }
    }

    // -----------------------------------------------------------------------------------------
    // DISPLAY-патч: INVENTORY + ENTITY с центрированием по bbox. Категория от caller-а:
    //   "sword" / "bow" / "shield" / "item" / "armor" → строка INVENTORY_BASE[CAT_*].
    // -----------------------------------------------------------------------------------------
    static void patchDisplayCentering(Item item, ResourceLocation model, String category) {
        // The category is checked first, so an unknown or null category returns before the model
        // is read.
        int catIdx = categoryIndex(category);
        if (catIdx < 0) return;
        if (model == null) return;
        try {
            JsonObject root = rootFor(model);
            if (root == null) return;
            GeoModelGeometry.Bounds bounds = GeoModelGeometry.computeBounds(root);
            if (bounds == null) return;
            // Used only for the zero-length guard and then passed as both refLen and actualLen.
            // The two cancel, so the scale is simply the row's ref[6], whatever the model's size.
            float actualLen = bounds.longest();
            if (actualLen < 1.0e-3f) return;
            float[] bboxCenter = {
                    (bounds.minX + bounds.maxX) * 0.5f,
                    (bounds.minY + bounds.maxY) * 0.5f,
                    (bounds.minZ + bounds.maxZ) * 0.5f
            };

            Class<?> irtCls = Class.forName("net.minecraftforge.client.IItemRenderer$ItemRenderType");
            Method getter = findTransformGetter(item.getClass(), irtCls);
            if (getter == null) return;
            Class<?> tfCls = getter.getReturnType();
            Constructor<?> ctor = tfCls.getDeclaredConstructor(
                    float.class, float.class, float.class, float.class, float.class,
                    float.class, float.class, float.class, float.class);
            ctor.setAccessible(true);

            for (Object irtConst : irtCls.getEnumConstants()) {
                String name = ((Enum<?>) irtConst).name();
                // ref = {translate[0..2], rotation[3..5], scale[6..8]}
                float[] ref;
                if ("INVENTORY".equals(name)) {
                    ref = INVENTORY_BASE[catIdx];
                } else if ("ENTITY".equals(name)) {
                    ref = ENTITY_BASE;
                } else {
                    continue;
                }
                float[] translate = {ref[0], ref[1], ref[2]};
                // With ZERO3 and an equal refLen, the offset is -scale*centre*0.0625 rotated by
                // the row's angles. For the sword row (scale 2) and a centre of (0,8,0), the
                // offset is (0,-1,0) before rotation, added to (-0.7,-0.6,0).
                float[] result = composeTransform(translate,
                        ref[3], ref[4], ref[5], ref[6], ZERO3, actualLen, 1.0F, actualLen, bboxCenter);

                Object current = getter.invoke(item, irtConst);
                Field f = findFieldHolding(item.getClass(), tfCls, item, current);
                // Unlike the equipped patches, a missing field here is skipped without logging,
                // and no name is added to AUTO_POSED.
                if (f == null) {
                    continue;
                }
                Object newTf = ctor.newInstance(
                        result[0], result[1], result[2], result[3], result[4], result[5],
                        result[6], result[7], result[8]
                );
                f.setAccessible(true);
                f.set(item, newTf);
            }
        } catch (Throwable t) {
            log("patchDisplayCentering(" + model + ") упал: " + t);
        }
    }

    /**
     * Uses literal.equals, so a null category returns -1 instead of throwing.
     */
    private static int categoryIndex(String category) {
        if ("sword".equals(category)) return CAT_SWORD;
        if ("bow".equals(category)) return CAT_BOW;
        if ("shield".equals(category)) return CAT_SHIELD;
        if ("armor".equals(category)) return CAT_ARMOR;
        if ("item".equals(category)) return CAT_ITEM;
        return -1;
    }

    /**
     * Zero angles give an identity rotation and a unit scale, so ENTITY only shifts the bbox
     * centre to the origin. For example, a centre of (2,8,0) gives a translation of
     * (-0.125,-0.5,0).
     */
    private static final float[] ENTITY_BASE = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    /**
     * grip: по handle-bone (XZ — центр всего bbox), иначе по тонкому сегменту (XZ — его центр),
     * иначе низ bbox. Y = низ рукояти + GRIP_INSET_FRACTION её высоты.
     */
    private static float[] computeSwordGrip(JsonObject root, GeoModelGeometry.Bounds bounds) {
        // Example: handle bones spanning minY -6 and height 5 give a grip Y of -6 + 5*0.2 = -5,
        // with X and Z taken from the centre of the whole model's box.
        GeoModelGeometry.Bounds grip = GeoModelGeometry.computeBounds(root, HANDLE_BONE_FILTER);
        if (grip != null) {
            return new float[]{
                    (bounds.minX + bounds.maxX) * 0.5f,
                    grip.minY + grip.sizeY() * GRIP_INSET_FRACTION,
                    (bounds.minZ + bounds.maxZ) * 0.5f};
        }
        // Used only when no bone name matches HANDLE_BONE_FILTER; here X and Z come from the found
        // segment's own centre, not from the whole box.
        GeoModelGeometry.Bounds fallback = GeoModelGeometry.findHandleByThinness(root);
        if (fallback != null) {
            return new float[]{
                    (fallback.minX + fallback.maxX) * 0.5f,
                    fallback.minY + fallback.sizeY() * GRIP_INSET_FRACTION,
                    (fallback.minZ + fallback.maxZ) * 0.5f};
        }
        // Last resort: the bottom centre of the whole bbox, with no inset applied.
        return new float[]{
                (bounds.minX + bounds.maxX) * 0.5f,
                bounds.minY,
                (bounds.minZ + bounds.maxZ) * 0.5f};
    }

    /**
     * Собрать {translate, rotation, scale}: масштаб приводит длину модели к reference-длине,
     * сдвиг совмещает actualPivot с refPivot с учётом поворота.
     */
    private static float[] composeTransform(float[] baseTranslate, float baseRX, float baseRY, float baseRZ,
                                            float baseScale, float[] refPivot, float refLen, float finalScale,
                                            float actualLen, float[] actualPivot) {
        // Scale maps actualLen onto refLen, times both factors. Equal lengths with both factors 1
        // give 1. The pivot difference is in .geo units and is converted by GEO_TO_GL before
        // rotation. For example, a difference of 16 becomes 1.0.
        float scale = baseScale * refLen / actualLen * finalScale;
        float[] delta = new float[]{
                (baseScale * refPivot[0] - scale * actualPivot[0]) * GEO_TO_GL,
                (baseScale * refPivot[1] - scale * actualPivot[1]) * GEO_TO_GL,
                (baseScale * refPivot[2] - scale * actualPivot[2]) * GEO_TO_GL
        };
        // The offset is rotated by the same angles that are written into the result, so the pivot
        // match holds after that rotation. A uniform scale is placed in all three scale slots.
        float[] mat = itemRotationMatrix(baseRX, baseRY, baseRZ);
        float[] rotated = matVec(mat, delta);
        return new float[]{
                baseTranslate[0] + rotated[0],
                baseTranslate[1] + rotated[1],
                baseTranslate[2] + rotated[2],
                baseRX, baseRY, baseRZ,
                scale, scale, scale
        };
    }

    private static float[] itemRotationMatrix(float rx, float ry, float rz) {
        // The product is Rx·Ry·Rz, so when it is applied to a vector, Z acts first, then Y, then
        // X.
        return matMul(matMul(rotXMat(rx), rotYMat(ry)), rotZMat(rz));
    }

    private static void log(String msg) {
        // Every diagnostic goes to standard output with a fixed prefix; nothing is thrown back to
        // callers.
        System.out.println("[GeckolibAddon] GeoAutoPose: " + msg);
    }
}
