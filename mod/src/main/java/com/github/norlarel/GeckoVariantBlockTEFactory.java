/*
 * Builds a subclass of the class named by BASE_NAME with ASM. It defines that class in the base
 * class's loader and registers it with GameRegistry as GeckoVariantBlockTE. Instances are then
 * handed out through two reflective factory methods. The generated class keeps an int geckoType
 * and routes its NBT read/write and packet methods to static BlockMetadataVariants helpers.
 * Generation runs lazily on the first newInstance call. If any step throws, the failure is
 * latched, and later calls return whatever class was set (usually null) without retrying.
 */
package com.github.norlarel;

import cpw.mods.fml.common.registry.GameRegistry;

import java.lang.reflect.Method;

import net.minecraft.tileentity.TileEntity;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Generates the dynamic variant block's {@code TileEntity} as a <em>concrete</em> class
 * extending a GeckoLib {@code TileEntity} base class.
 *
 * <p>The generated class adds a {@code geckoType} field, {@code writeToNBT}/{@code readFromNBT}
 * overrides and description packet handling, all delegating to the
 * {@link BlockMetadataVariants} helper.
 */
final class GeckoVariantBlockTEFactory {

    private static final String GEN_NAME = "com/github/norlarel/gen/GeckoVariantBlockTEGen";
    /**
     * This bare name is passed to Class.forName and is also used as the superclass and
     * INVOKESPECIAL owner in the bytecode. It must therefore name the base class exactly.
     */
    private static final String BASE_NAME = "REntAlcRAFTMs1"; // base gecko TileEntity
    /** Field on the generated TE holding its metadata type (variant index). */
    static final String TYPE_FIELD_NAME = "geckoType";

    /**
     * Both fields are read and written only inside the synchronized generatedClass(). Once failed
     * is true, generation is never attempted again.
     */
    private static Class<?> generatedClass;
    private static boolean failed;

    private GeckoVariantBlockTEFactory() {
    }

    /** Constructs the variant {@code TileEntity} (no-arg). */
    static TileEntity newInstance() throws Exception {
        // Null here means generation failed earlier, so callers must check for null rather than
        // expect an exception.
        Class<?> cls = generatedClass();
        if (cls == null) {
            return null;
        }
        return (TileEntity) cls.getDeclaredConstructor().newInstance();
    }

    /**
     * Constructs the variant {@code TileEntity} with the given model, texture and animation
     * {@code ResourceLocation}s, passed as bare {@code Object}s; the constructor is looked up
     * by reflection.
     */
    static TileEntity newInstance(Object model, Object texture, Object anim) throws Exception {
        Class<?> cls = generatedClass();
        if (cls == null) {
            return null;
        }
        // ResourceLocation is looked up by name to find the three-argument constructor. Arguments
        // that are not ResourceLocation instances make newInstance throw IllegalArgumentException.
        Class<?> rlCls = Class.forName("net.minecraft.util.ResourceLocation");
        return (TileEntity) cls
                .getDeclaredConstructor(rlCls, rlCls, rlCls)
                .newInstance(model, texture, anim);
    }

    private static synchronized Class<?> generatedClass() {
        // The method is synchronized, so concurrent first callers cannot define the class twice,
        // which defineClass would reject with a LinkageError.
        if (generatedClass == null && !failed) {
            try {
                Class<?> base = Class.forName(BASE_NAME);
                byte[] bytes = generateBytecode();

                // The class is defined in the base class's loader so that the superclass reference
                // resolves there. defineClass is protected, hence the reflective setAccessible
                // call.
                ClassLoader loader = base.getClassLoader();
                Method defineClass = ClassLoader.class.getDeclaredMethod(
                        "defineClass", String.class, byte[].class, int.class, int.class);
                defineClass.setAccessible(true);
                generatedClass = (Class<?>) defineClass.invoke(
                        loader,
                        GEN_NAME.replace('/', '.'),
                        bytes, 0, bytes.length);

                // Registration sits inside the try, so a registration error sets failed while
                // generatedClass is already assigned. Later calls still return that class, because
                // the null check comes first.
                GameRegistry.registerTileEntity(
                        (Class<? extends TileEntity>) generatedClass,
                        "GeckoVariantBlockTE");
            } catch (Throwable t) {
                failed = true;
                System.err.println("[GeckolibAddon] GeckoVariantBlockTEFactory generation failed: " + t);
            }
        }
        return generatedClass;
    }

    // ----------------------------------------------------------------------
    // Bytecode generation (ASM).
    // ----------------------------------------------------------------------

    private static byte[] generateBytecode() {
        // COMPUTE_MAXS lets ASM fill in stack and local sizes, which is why each method ends with
        // visitMaxs(0, 0). Frames are not computed, and the V1_6 class version does not need them.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V1_6, Opcodes.ACC_PUBLIC + Opcodes.ACC_SUPER,
                GEN_NAME, null, BASE_NAME, null);

        // public int geckoType;
        cw.visitField(Opcodes.ACC_PUBLIC, TYPE_FIELD_NAME, "I", null, null).visitEnd();

        // public GeckoVariantBlockTEGen() { super(); }
        {
            MethodVisitor ctor = cw.visitMethod(
                    Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
            ctor.visitCode();
            ctor.visitVarInsn(Opcodes.ALOAD, 0);
            ctor.visitMethodInsn(Opcodes.INVOKESPECIAL, BASE_NAME, "<init>", "()V");
            ctor.visitInsn(Opcodes.RETURN);
            ctor.visitMaxs(0, 0);
            ctor.visitEnd();
        }

        // public GeckoVariantBlockTEGen(ResourceLocation model, ResourceLocation texture,
        //                               ResourceLocation animations) { super(model, texture, animations); }
        {
            String resourceLocation = "Lnet/minecraft/util/ResourceLocation;";
            String ctorDesc = "(" + resourceLocation + resourceLocation + resourceLocation +
                    ")V";
            MethodVisitor ctor = cw.visitMethod(
                    Opcodes.ACC_PUBLIC, "<init>", ctorDesc, null, null);
            ctor.visitCode();
            // Slot 0 is this and slots 1 to 3 are the three ResourceLocation arguments. They are
            // forwarded in order with the identical descriptor, so the base class must declare
            // exactly that constructor.
            ctor.visitVarInsn(Opcodes.ALOAD, 0);
            ctor.visitVarInsn(Opcodes.ALOAD, 1);
            ctor.visitVarInsn(Opcodes.ALOAD, 2);
            ctor.visitVarInsn(Opcodes.ALOAD, 3);
            ctor.visitMethodInsn(Opcodes.INVOKESPECIAL, BASE_NAME, "<init>", ctorDesc);
            ctor.visitInsn(Opcodes.RETURN);
            ctor.visitMaxs(0, 0);
            ctor.visitEnd();
        }

        String nbtCompound = "Lnet/minecraft/nbt/NBTTagCompound;";
        String helperDesc = "(" + nbtCompound + ")V";
        String helperReadDesc = "(" + nbtCompound + ")I";
        String helperWriteDesc = "(" + nbtCompound + "I)V";
        String helperOwner = "com/github/norlarel/BlockMetadataVariants";

        // public void func_70307_a(NBTTagCompound nbt) {
        //     super.func_70307_a(nbt);
        //     geckoType = BlockMetadataVariants.readTypeFromNBT(nbt);
        // }
        {
            MethodVisitor m = cw.visitMethod(
                    Opcodes.ACC_PUBLIC, "func_70307_a", helperDesc, null, null);
            m.visitCode();
            m.visitVarInsn(Opcodes.ALOAD, 0);
            m.visitVarInsn(Opcodes.ALOAD, 1);
            // Super runs first so the base restores its own state before geckoType is read from
            // the same compound.
            m.visitMethodInsn(Opcodes.INVOKESPECIAL, BASE_NAME, "func_70307_a", helperDesc);

            m.visitVarInsn(Opcodes.ALOAD, 0);
            m.visitVarInsn(Opcodes.ALOAD, 1);
            // This is pushed before the helper call so that PUTFIELD finds the object beneath the
            // returned int.
            m.visitMethodInsn(Opcodes.INVOKESTATIC, helperOwner, "readTypeFromNBT", helperReadDesc);
            m.visitFieldInsn(Opcodes.PUTFIELD, GEN_NAME, TYPE_FIELD_NAME, "I");

            m.visitInsn(Opcodes.RETURN);
            m.visitMaxs(0, 0);
            m.visitEnd();
        }
        // public void func_70310_b(NBTTagCompound nbt) {
        //     super.func_70310_b(nbt);
        //     BlockMetadataVariants.writeTypeToNBT(nbt, geckoType);
        // }
        {
            MethodVisitor m = cw.visitMethod(
                    Opcodes.ACC_PUBLIC, "func_70310_b", helperDesc, null, null);
            m.visitCode();
            m.visitVarInsn(Opcodes.ALOAD, 0);
            m.visitVarInsn(Opcodes.ALOAD, 1);
            m.visitMethodInsn(Opcodes.INVOKESPECIAL, BASE_NAME, "func_70310_b", helperDesc);

            // Pushes nbt, then geckoType, to match the (NBTTagCompound, int) descriptor of
            // writeTypeToNBT. This runs after super has written the base state.
            m.visitVarInsn(Opcodes.ALOAD, 1);
            m.visitVarInsn(Opcodes.ALOAD, 0);
            m.visitFieldInsn(Opcodes.GETFIELD, GEN_NAME, TYPE_FIELD_NAME, "I");
            m.visitMethodInsn(Opcodes.INVOKESTATIC, helperOwner, "writeTypeToNBT", helperWriteDesc);

            m.visitInsn(Opcodes.RETURN);
            m.visitMaxs(0, 0);
            m.visitEnd();
        }

        // public Packet func_70319_e() {
        //     return BlockMetadataVariants.buildDescriptionPacket(this);
        // }
        String descPacket = "()Lnet/minecraft/network/packet/Packet;";
        {
            MethodVisitor m = cw.visitMethod(
                    Opcodes.ACC_PUBLIC, "func_70319_e", descPacket, null, null);
            m.visitCode();
            // The packet is built entirely by the helper. The base class's own func_70319_e is not
            // called.
            m.visitVarInsn(Opcodes.ALOAD, 0);
            m.visitMethodInsn(Opcodes.INVOKESTATIC, helperOwner, "buildDescriptionPacket",
                    "(Lnet/minecraft/tileentity/TileEntity;)Lnet/minecraft/network/packet/Packet;");
            m.visitInsn(Opcodes.ARETURN);
            m.visitMaxs(0, 0);
            m.visitEnd();
        }

        // public void onDataPacket(INetworkManager net, Packet132TileEntityData pkt) {
        //     BlockMetadataVariants.applyDescriptionPacket(this, pkt);
        // }
        String dataPacket = "(Lnet/minecraft/network/INetworkManager;Lnet/minecraft/network/packet/Packet132TileEntityData;)V";
        {
            MethodVisitor m = cw.visitMethod(
                    Opcodes.ACC_PUBLIC, "onDataPacket", dataPacket, null, null);
            m.visitCode();
            m.visitVarInsn(Opcodes.ALOAD, 0);
            // Slot 2 is the packet. Slot 1, the network manager, is not passed on, and the base
            // class's onDataPacket is not called.
            m.visitVarInsn(Opcodes.ALOAD, 2);
            m.visitMethodInsn(Opcodes.INVOKESTATIC, helperOwner, "applyDescriptionPacket",
                    "(Lnet/minecraft/tileentity/TileEntity;Lnet/minecraft/network/packet/Packet132TileEntityData;)V");
            m.visitInsn(Opcodes.RETURN);
            m.visitMaxs(0, 0);
            m.visitEnd();
        }

        cw.visitEnd();
        return cw.toByteArray();
    }
}
