/*
 * Builds a subclass of the block class named RENTaLCrAFtnGU at runtime and creates blocks from it.
 * generatedClass writes the subclass with ASM and defines it once in the base class's loader;
 * construct then calls its (int, String, String) constructor. The subclass forwards its
 * constructor to the base and creates tile entities through BlockMetadataVariants.newTileEntity().
 * After the base placement logic, it passes the world, position and stack to
 * BlockMetadataVariants.onPlaced. A failed generation is remembered, and construct keeps returning
 * null after that.
 */
package com.github.norlarel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.block.Block;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

final class GeckoVariantBlockFactory {

    /**
     * An internal name with slashes, as ASM expects; generatedClass swaps them for dots when
     * defining the class.
     */
    private static final String GEN_NAME = "com/github/norlarel/gen/GeckoVariantBlockGen";

    private static final String BASE_NAME = "RENTaLCrAFtnGU";
    /**
     * Descriptor for a constructor that takes an int and two Strings; it must match the parameter
     * types that construct looks up.
     */
    private static final String BASE_CTOR_DESC = "(ILjava/lang/String;Ljava/lang/String;)V";

    private GeckoVariantBlockFactory() {}

    /**
     * Returns null when generation failed or instantiation throws, and logs the latter.
     */
    static Block construct(int id, String model, String icon) {
        try {
            Class<?> cls = generatedClass();
            if (cls == null) return null;
            Constructor<?> ctor = cls.getDeclaredConstructor(int.class, String.class, String.class);
            ctor.setAccessible(true);
            return (Block) ctor.newInstance(id, model, icon);
        } catch (Throwable t) {
            System.err.println("[GeckolibAddon] GeckoVariantBlockFactory.construct failed: " + t);
            return null;
        }
    }

    private static Class<?> generatedClass;
    private static boolean failed;

    // Defines the generated subclass in the base block's class loader, once.
    private static synchronized Class<?> generatedClass() {
        // Once failed is set, generation is never retried.
        if (generatedClass != null || failed) return generatedClass;
        try {
            Class<?> base = Class.forName(BASE_NAME);
            byte[] bytes = generateBytecode();
            // Defining the subclass in the base's loader lets its superclass resolve. That loader
            // must also see BlockMetadataVariants, which the generated methods call.
            ClassLoader loader = base.getClassLoader();

            // ClassLoader.defineClass is protected, so it is reached through reflection and
            // setAccessible.
            Method defineClass = ClassLoader.class.getDeclaredMethod(
                    "defineClass", String.class, byte[].class, int.class, int.class);
            defineClass.setAccessible(true);
            generatedClass = (Class<?>) defineClass.invoke(
                    loader, GEN_NAME.replace('/', '.'), bytes, 0, bytes.length);
        } catch (Throwable t) {
            failed = true;
            System.err.println("[GeckolibAddon] GeckoVariantBlockFactory generation failed: " + t);
        }
        return generatedClass;
    }

    // Subclass of the base block that creates its tile entity through BlockMetadataVariants
    // and records the placed item's type after the base placement logic.
    private static byte[] generateBytecode() {
        // COMPUTE_MAXS makes ASM compute the stack and local sizes, so the visitMaxs(0, 0) calls
        // below are placeholders.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        // Java 6 class format, public, with no interfaces and BASE_NAME as its superclass.
        cw.visit(Opcodes.V1_6, Opcodes.ACC_PUBLIC + Opcodes.ACC_SUPER, GEN_NAME, null, BASE_NAME, null);

        {
            MethodVisitor ctor = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", BASE_CTOR_DESC, null, null);
            ctor.visitCode();
            // Slot 0 is this, slot 1 the int, and slots 2 and 3 the two Strings, all forwarded
            // unchanged to the base constructor.
            ctor.visitVarInsn(Opcodes.ALOAD, 0);
            ctor.visitVarInsn(Opcodes.ILOAD, 1);
            ctor.visitVarInsn(Opcodes.ALOAD, 2);
            ctor.visitVarInsn(Opcodes.ALOAD, 3);
            ctor.visitMethodInsn(Opcodes.INVOKESPECIAL, BASE_NAME, "<init>", BASE_CTOR_DESC);
            ctor.visitInsn(Opcodes.RETURN);
            ctor.visitMaxs(0, 0);
            ctor.visitEnd();
        }

        String bmv = "com/github/norlarel/BlockMetadataVariants";

        String teCtorDesc = "(Lnet/minecraft/world/World;)Lnet/minecraft/tileentity/TileEntity;";
        {
            // Ignores the World argument; every tile entity comes from the no-argument
            // newTileEntity.
            MethodVisitor cte = cw.visitMethod(Opcodes.ACC_PUBLIC, "func_72274_a", teCtorDesc, null, null);
            cte.visitCode();
            cte.visitMethodInsn(Opcodes.INVOKESTATIC, bmv, "newTileEntity",
                    "()Lnet/minecraft/tileentity/TileEntity;");
            cte.visitInsn(Opcodes.ARETURN);
            cte.visitMaxs(0, 0);
            cte.visitEnd();
        }

        String placedDesc = "(Lnet/minecraft/world/World;IIILnet/minecraft/entity/EntityLivingBase;Lnet/minecraft/item/ItemStack;)V";
        {
            MethodVisitor obp = cw.visitMethod(Opcodes.ACC_PUBLIC, "func_71860_a", placedDesc, null, null);
            obp.visitCode();
            // Slot 1 holds the world, slots 2 to 4 the coordinates, slot 5 the placing entity and
            // slot 6 the stack; the base method runs first with all of them.
            obp.visitVarInsn(Opcodes.ALOAD, 0);
            obp.visitVarInsn(Opcodes.ALOAD, 1);
            obp.visitVarInsn(Opcodes.ILOAD, 2);
            obp.visitVarInsn(Opcodes.ILOAD, 3);
            obp.visitVarInsn(Opcodes.ILOAD, 4);
            obp.visitVarInsn(Opcodes.ALOAD, 5);
            obp.visitVarInsn(Opcodes.ALOAD, 6);
            obp.visitMethodInsn(Opcodes.INVOKESPECIAL, BASE_NAME, "func_71860_a", placedDesc);
            // onPlaced then receives the world, the coordinates and the stack, but not the placing
            // entity.
            obp.visitVarInsn(Opcodes.ALOAD, 1);
            obp.visitVarInsn(Opcodes.ILOAD, 2);
            obp.visitVarInsn(Opcodes.ILOAD, 3);
            obp.visitVarInsn(Opcodes.ILOAD, 4);
            obp.visitVarInsn(Opcodes.ALOAD, 6);
            obp.visitMethodInsn(Opcodes.INVOKESTATIC, bmv, "onPlaced",
                    "(Lnet/minecraft/world/World;IIILnet/minecraft/item/ItemStack;)V");
            obp.visitInsn(Opcodes.RETURN);
            obp.visitMaxs(0, 0);
            obp.visitEnd();
        }

        cw.visitEnd();
        return cw.toByteArray();
    }
}
