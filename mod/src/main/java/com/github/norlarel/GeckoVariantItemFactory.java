/*
 * Creates items of a class generated at runtime with ASM as a subclass of BASE_NAME, defined in
 * that base class's loader and not registered anywhere. construct triggers the one-time lazy
 * generation and calls the generated (int, String, String) constructor reflectively. It then turns
 * on subtypes through a boolean-taking Item method found by reflection. The generated class
 * forwards naming and the creative list to ItemMetadataVariants. Any failure, in generation or
 * construction, is logged to stderr and yields null.
 */
package com.github.norlarel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.item.Item;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Constructs the shared variant {@code Item} as a <em>concrete</em> class generated at
 * runtime, extending a gecko item base class. The generated class adds a per-stack
 * unlocalized name and creative sub-items, both delegating to {@code ItemMetadataVariants}.
 */
final class GeckoVariantItemFactory {

    private static final String GEN_NAME = "com/github/norlarel/gen/GeckoVariantItemGen";
    private static final String BASE_NAME = "REntaLcRAFTgxU"; // base gecko item

    /**
     * Describes (int id, String modelPath, String texturePath). It is used both for the generated
     * constructor and its super call, so the base class must declare that exact constructor.
     */
    private static final String BASE_CTOR_DESC = "(ILjava/lang/String;Ljava/lang/String;)V";

    private static Class<?> generatedClass;
    private static boolean failed;

    private GeckoVariantItemFactory() {
    }

    static Item construct(int id, String modelPath, String texturePath) {
        try {
            Class<?> cls = generatedClass();
            // Null means generation failed on this or an earlier call, and the latched failed flag
            // prevents a retry.
            if (cls == null) {
                return null;
            }
            Constructor<?> ctor = cls.getDeclaredConstructor(
                    int.class, String.class, String.class);
            ctor.setAccessible(true);
            Item item = (Item) ctor.newInstance(id, modelPath, texturePath);
            // Subtypes are enabled after construction because the generated class contains no code
            // for it.
            setHasSubtypes(item);
            return item;
        } catch (Throwable t) {
            System.err.println("[GeckolibAddon] GeckoVariantItemFactory.construct failed: " + t);
            return null;
        }
    }

    /**
     * Enables item-metadata subtypes via {@code Item.setHasSubtypes(true)}, found by
     * signature as the first declared {@code Item} method taking a single {@code boolean}.
     */
    private static void setHasSubtypes(Item item) throws Exception {
        // getDeclaredMethods has no specified order, so "first" means first in whatever order the
        // JVM returns. Only methods declared on Item itself are scanned, not inherited ones.
        for (Method m : Item.class.getDeclaredMethods()) {
            Class<?>[] params = m.getParameterTypes();
            if (params.length == 1 && params[0] == boolean.class) {
                m.setAccessible(true);
                m.invoke(item, true);
                return;
            }
        }
        // Reached only when Item declares no single-boolean method. construct catches this and
        // returns null.
        throw new NoSuchMethodException("Item method taking a single boolean parameter not found (setHasSubtypes)");
    }

    /**
     * Declared to throw, but it catches every Throwable itself. Unlike the tile entity factory,
     * nothing is registered with GameRegistry here.
     */
    private static synchronized Class<?> generatedClass() throws Exception {
        if (generatedClass == null && !failed) {
            try {
                Class<?> base = Class.forName(BASE_NAME);
                byte[] bytes = generateBytecode();

                // The class is defined in the base class's loader so the superclass reference
                // resolves there. defineClass is protected, hence setAccessible.
                ClassLoader loader = base.getClassLoader();
                Method defineClass = ClassLoader.class.getDeclaredMethod(
                        "defineClass", String.class, byte[].class, int.class, int.class);
                defineClass.setAccessible(true);
                generatedClass = (Class<?>) defineClass.invoke(
                        loader,
                        GEN_NAME.replace('/', '.'),
                        bytes, 0, bytes.length);
            } catch (Throwable t) {
                failed = true;
                System.err.println("[GeckolibAddon] GeckoVariantItemFactory generation failed: " + t);
            }
        }
        return generatedClass;
    }

    // ----------------------------------------------------------------------
    // Bytecode generation (ASM).
    // ----------------------------------------------------------------------

    private static byte[] generateBytecode() {
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V1_6, Opcodes.ACC_PUBLIC + Opcodes.ACC_SUPER,
                GEN_NAME, null, BASE_NAME, null);

        // public GeckoVariantItemGen(int id, String modelPath, String texturePath) {
        //     super(id, modelPath, texturePath);
        // }
        {
            MethodVisitor ctor = cw.visitMethod(
                    Opcodes.ACC_PUBLIC, "<init>", BASE_CTOR_DESC, null, null);
            ctor.visitCode();
            ctor.visitVarInsn(Opcodes.ALOAD, 0);
            // ILOAD loads the int id from slot 1, and ALOAD loads the two strings from slots 2 and
            // 3. The push order must match BASE_CTOR_DESC.
            ctor.visitVarInsn(Opcodes.ILOAD, 1);
            ctor.visitVarInsn(Opcodes.ALOAD, 2);
            ctor.visitVarInsn(Opcodes.ALOAD, 3);
            ctor.visitMethodInsn(Opcodes.INVOKESPECIAL, BASE_NAME, "<init>", BASE_CTOR_DESC);
            ctor.visitInsn(Opcodes.RETURN);
            ctor.visitMaxs(0, 0);
            ctor.visitEnd();
        }

        // public String func_77667_c(ItemStack stack) {
        //     return ItemMetadataVariants.resolveUnlocalizedName(this, stack,
        //             super.func_77667_c(stack));
        // }
        {
            String itemStack = "Lnet/minecraft/item/ItemStack;";
            String desc = "(" + itemStack + ")Ljava/lang/String;";
            MethodVisitor m = cw.visitMethod(
                    Opcodes.ACC_PUBLIC, "func_77667_c", desc, null, null);
            m.visitCode();
            // Two this/stack pairs are pushed. The inner pair is consumed by the super call, and
            // its String result joins the outer pair as the three arguments to
            // resolveUnlocalizedName.
            m.visitVarInsn(Opcodes.ALOAD, 0);
            m.visitVarInsn(Opcodes.ALOAD, 1);
            m.visitVarInsn(Opcodes.ALOAD, 0);
            m.visitVarInsn(Opcodes.ALOAD, 1);
            m.visitMethodInsn(Opcodes.INVOKESPECIAL, BASE_NAME, "func_77667_c", desc);
            m.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/github/norlarel/ItemMetadataVariants",
                    "resolveUnlocalizedName",
                    "(Lnet/minecraft/item/Item;Lnet/minecraft/item/ItemStack;Ljava/lang/String;)Ljava/lang/String;");
            m.visitInsn(Opcodes.ARETURN);
            m.visitMaxs(0, 0);
            m.visitEnd();
        }

        // public void func_77633_a(int damageValue, CreativeTabs tab, List list) {
        //     ItemMetadataVariants.fillSubItems(this, list);
        // }
        {
            String creativeTab = "Lnet/minecraft/creativetab/CreativeTabs;";
            String listDesc = "Ljava/util/List;";
            String desc = "(I" + creativeTab + listDesc + ")V";
            MethodVisitor m = cw.visitMethod(
                    Opcodes.ACC_PUBLIC, "func_77633_a", desc, null, null);
            m.visitCode();
            m.visitVarInsn(Opcodes.ALOAD, 0);
            // Only this and the list in slot 3 are passed. The int in slot 1 and the tab in slot 2
            // are dropped, so the sub-items do not depend on either.
            m.visitVarInsn(Opcodes.ALOAD, 3);
            m.visitMethodInsn(Opcodes.INVOKESTATIC,
                    "com/github/norlarel/ItemMetadataVariants",
                    "fillSubItems",
                    "(Lnet/minecraft/item/Item;Ljava/util/List;)V");
            m.visitInsn(Opcodes.RETURN);
            m.visitMaxs(0, 0);
            m.visitEnd();
        }

        cw.visitEnd();
        return cw.toByteArray();
    }
}
