package com.github.norlarel;

import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;

/**
 * Item renderer wrapper around a delegate renderer:
 *  - applies the per-slot pose override from {@link ItemPoseConfig} and a
 *    per-context scale, unless the slot is auto-posed,
 *  - optionally switches the item's model/texture per metadata variant via
 *    {@link ItemMetadataVariants},
 *  - cancels the vanilla first-person bow pull transform for bow items.
 */
public final class GeckoItemRendererWrapper implements IItemRenderer {

    /**
     * name is the key for both GeoAutoPose and ItemPoseConfig lookups; category is only stored
     * here.
     */
    private final IItemRenderer delegate;
    private final String category;
    private final String name;

    public GeckoItemRendererWrapper(IItemRenderer delegate, String category, String name) {
        this.delegate = delegate;
        this.category = category;
        this.name = name;
    }

    /**
     * If this item slot is shared by metadata variants, look up matching variant
     * and hand its paths to {@link GeckoItemFieldPatcher} so the
     * delegate renderer uses them. No-op for slots without variants.
     */
    private static void applyVariantIfNeeded(ItemStack stack) {
        if (stack == null) return;
        // Stacks whose id owns no variants return here and are never patched.
        if (!ItemMetadataVariants.owns(stack.field_77993_c)) return;
        ItemMetadataVariants.Variant v =
                ItemMetadataVariants.variant(stack.field_77993_c, stack.func_77960_j());
        if (v != null) {
            // Runs on every render rather than once, so each stack in a shared slot draws with its
            // own variant's paths. A null variant leaves the current paths as they are.
            GeckoItemFieldPatcher.applyVariant(stack.func_77973_b(), v.model, v.texture);
        }
    }

    @Override
    public boolean handleRenderType(ItemStack stack, ItemRenderType type) {
        return delegate.handleRenderType(stack, type);
    }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack stack, ItemRendererHelper helper) {
        return delegate.shouldUseRenderHelper(type, stack, helper);
    }



    /**
     * The order matters. The pose override comes first, so the context scale multiplies with
     * pose.scale but does not scale the pose translation: a pose scale of 2.0 in the inventory
     * ends at 2.0 × 2/3 ≈ 1.33. The bow offset is applied last, right before the delegate.
     */
    @Override
    public void renderItem(ItemRenderType type, ItemStack stack, Object... data) {
        // Isolate GL state: push all attributes and the matrix on entry and
        // restore both after the delegate has drawn.
        org.lwjgl.opengl.GL11.glPushAttrib(org.lwjgl.opengl.GL11.GL_ALL_ATTRIB_BITS);
        org.lwjgl.opengl.GL11.glPushMatrix();

        // Auto-posed slots get no translate/rotate/scale from this wrapper.
        if (!GeoAutoPose.isAutoPosed(this.name, type.name())) {
            applyPoseOverride(type, stack);
            float s = scaleFor(type);
            if (s != 1.0f) org.lwjgl.opengl.GL11.glScalef(s, s, s);
        }
        applyVariantIfNeeded(stack);
        // Bow items: update the pull state on the stack before the delegate draws it.
        if (BowPullModels.owns(stack)) {
            BowPullModels.apply(stack);
        }
        cancelVanillaBowPullOffset(type, stack);
        delegate.renderItem(type, stack, data);
        org.lwjgl.opengl.GL11.glPopMatrix();
        org.lwjgl.opengl.GL11.glPopAttrib();
        // glPopAttrib puts back the colour saved on entry; this line then forces opaque white
        // whatever that colour was.
        org.lwjgl.opengl.GL11.glColor4f(1f, 1f, 1f, 1f);
    }

    /**
     * While the local player is drawing a bow in first person, undoes the vanilla
     * pull transform (shake + stretch), applies a fixed offset/rotation, and then
     * re-applies the pull transform.
     */
    private static void cancelVanillaBowPullOffset(ItemRenderType type, ItemStack stack) {
        // Every guard returns before any GL call, so on these paths the matrix is left untouched.
        if (type != ItemRenderType.EQUIPPED_FIRST_PERSON) return;
        if (stack == null) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
        net.minecraft.client.entity.EntityClientPlayerMP player = mc.field_71439_g;
        if (player == null) return;
        if (player.func_71052_bv() <= 0) return;
        ItemStack active = player.func_71011_bu();
        // Compares the item objects, not the stacks, so any stack of the item in use qualifies.
        if (active == null || active.func_77973_b() != stack.func_77973_b()) return;
        if (stack.func_77975_n() != net.minecraft.item.EnumAction.bow) return;

        float f2 = renderPartialTicks(mc);

        // Worked numbers: 10 ticks into a pull, f1 = 0.5 and f = (0.25 + 1.0) / 3 ≈ 0.417. At 20
        // ticks, f1 = 1 and f = (1 + 2) / 3 = 1, and the clamp holds f at 1 from then on.
        float duration = (float) stack.func_77988_m() - (player.func_71052_bv() - f2 + 1.0F);
        float f1 = duration / 20.0F;
        float f = (f1 * f1 + f1 * 2.0F) / 3.0F;
        if (f > 1.0F) f = 1.0F;

        float shakeY = 0.0F;
        // The shake starts at zero when f crosses 0.1, because it is scaled by (f - 0.1).
        if (f > 0.1F) {
            shakeY = net.minecraft.util.MathHelper.func_76126_a((duration - 0.1F) * 1.3F)
                    * 0.01F * (f - 0.1F);
        }
        // At full pull this is 1.2, and pullAnimInverse scales Z by 1 / 1.2.
        float bowStretchZ = 1.0F + f * 0.2F;

        // Keep these three steps in this order. The fixed offset is applied in the unpulled frame,
        // and the pull is then put back on top of it.
        pullAnimInverse(shakeY, f, bowStretchZ);

        org.lwjgl.opengl.GL11.glTranslatef(0.9F, -0.2F, 0.0F);
        org.lwjgl.opengl.GL11.glRotatef(8.0F, 1.0F, 0.0F, 0.0F);
        org.lwjgl.opengl.GL11.glRotatef(12.0F, 0.0F, 1.0F, 0.0F);
        org.lwjgl.opengl.GL11.glRotatef(18.0F, 0.0F, 0.0F, 1.0F);

        pullAnim(shakeY, f, bowStretchZ);
    }

    /** Applies the bow pull transform: shake, pull translate and stretch along Z. */
    private static void pullAnim(float shakeY, float f, float stretchZ) {
        // This must stay the exact mirror of pullAnimInverse. Any step, angle or constant changed
        // here must be changed there too, or the pair no longer cancels.
        if (shakeY != 0.0F) {
            org.lwjgl.opengl.GL11.glTranslatef(0.0F, shakeY, 0.0F);
        }
        org.lwjgl.opengl.GL11.glTranslatef(0.0F, 0.0F, f * 0.1F);
        // -335° about Z is the same orientation as +25°.
        org.lwjgl.opengl.GL11.glRotatef(-335.0F, 0.0F, 0.0F, 1.0F);
        org.lwjgl.opengl.GL11.glRotatef(-50.0F, 0.0F, 1.0F, 0.0F);
        org.lwjgl.opengl.GL11.glTranslatef(0.0F, 0.5F, 0.0F);
        org.lwjgl.opengl.GL11.glScalef(1.0F, 1.0F, stretchZ);
        org.lwjgl.opengl.GL11.glTranslatef(0.0F, -0.5F, 0.0F);
        org.lwjgl.opengl.GL11.glRotatef(50.0F, 0.0F, 1.0F, 0.0F);
        org.lwjgl.opengl.GL11.glRotatef(335.0F, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Inverse of {@link #pullAnim}: the same operations in reverse order with
     * flipped signs and the reciprocal stretch.
     */
    private static void pullAnimInverse(float shakeY, float f, float stretchZ) {
        // Reverse order of pullAnim with each step negated; it changes together with pullAnim.
        org.lwjgl.opengl.GL11.glRotatef(-335.0F, 0.0F, 0.0F, 1.0F);
        org.lwjgl.opengl.GL11.glRotatef(-50.0F, 0.0F, 1.0F, 0.0F);
        org.lwjgl.opengl.GL11.glTranslatef(0.0F, 0.5F, 0.0F);
        org.lwjgl.opengl.GL11.glScalef(1.0F, 1.0F, 1.0F / stretchZ);
        org.lwjgl.opengl.GL11.glTranslatef(0.0F, -0.5F, 0.0F);
        org.lwjgl.opengl.GL11.glRotatef(50.0F, 0.0F, 1.0F, 0.0F);
        org.lwjgl.opengl.GL11.glRotatef(335.0F, 0.0F, 0.0F, 1.0F);
        org.lwjgl.opengl.GL11.glTranslatef(0.0F, 0.0F, -f * 0.1F);
        if (shakeY != 0.0F) {
            org.lwjgl.opengl.GL11.glTranslatef(0.0F, -shakeY, 0.0F);
        }
    }

    private static java.lang.reflect.Field TIMER_FIELD;
    private static boolean TIMER_LOOKUP_DONE;

    /** Reads the render partial ticks from Minecraft's Timer field, found once by type. */
    private static float renderPartialTicks(net.minecraft.client.Minecraft mc) {
        // The flag is set before the search, so a failed search is never repeated and every later
        // call returns 1.0.
        if (!TIMER_LOOKUP_DONE) {
            TIMER_LOOKUP_DONE = true;
            for (java.lang.reflect.Field f : net.minecraft.client.Minecraft.class.getDeclaredFields()) {
                // The first declared field whose type is Timer, or a subclass of it, wins.
                if (net.minecraft.util.Timer.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    TIMER_FIELD = f;
                    break;
                }
            }
        }
        // Falls back to 1.0 when the field is missing, the Timer is null, or reading it throws.
        if (TIMER_FIELD == null) return 1.0f;
        try {
            net.minecraft.util.Timer t = (net.minecraft.util.Timer) TIMER_FIELD.get(mc);
            return t == null ? 1.0f : t.field_74281_c;
        } catch (Throwable t) {
            return 1.0f;
        }
    }

    /**
     * Per-context scale multiplier: 2/3 in the inventory, 1.0 in first person
     * and as a dropped entity, 1.5 otherwise.
     */
    private static float scaleFor(ItemRenderType type) {
        // 0.6666667f is 2/3. EQUIPPED, and any type not listed, falls through to 1.5.
        if (type == ItemRenderType.INVENTORY) return 0.6666667f;
        if (type == ItemRenderType.EQUIPPED_FIRST_PERSON
         || type == ItemRenderType.ENTITY) return 1.0f;
        return 1.5f;
    }

    /**
     * Applies the configured (tx, ty, tz, rx, ry, rz, scale) override for the
     * current render context. An identity pose is a no-op.
     */
    private void applyPoseOverride(ItemRenderType type, ItemStack stack) {
        String k = key(type, stack);
        ItemPoseConfig.maybeCaptureLiveRotation(this.name, k);
        ItemPoseConfig.Pose pose = ItemPoseConfig.get(this.name, k);
        // An identity pose returns before any GL call.
        if (pose.isIdentity()) return;
        org.lwjgl.opengl.GL11.glTranslatef(pose.tx, pose.ty, pose.tz);
        // Rotations are applied X, then Y, then Z after the translation; reordering them changes
        // the result whenever more than one angle is set.
        if (pose.rx != 0) org.lwjgl.opengl.GL11.glRotatef(pose.rx, 1, 0, 0);
        if (pose.ry != 0) org.lwjgl.opengl.GL11.glRotatef(pose.ry, 0, 1, 0);
        if (pose.rz != 0) org.lwjgl.opengl.GL11.glRotatef(pose.rz, 0, 0, 1);
        if (pose.scale != 1.0f) {
            org.lwjgl.opengl.GL11.glScalef(pose.scale, pose.scale, pose.scale);
        }
    }

    /**
     * These strings are the keys passed to ItemPoseConfig. Any type not listed here maps to
     * "entity".
     */
    private static String key(ItemRenderType type, ItemStack stack) {
        if (type == ItemRenderType.EQUIPPED) {
            return isBlockingNow(stack) ? "equipped_blocking" : "equipped";
        }
        if (type == ItemRenderType.EQUIPPED_FIRST_PERSON) {
            return isBlockingNow(stack) ? "first_person_blocking" : "first_person";
        }
        if (type == ItemRenderType.INVENTORY)                return "inventory";
        return "entity";
    }

    /**
     * True when the blocking preview is forced, or when the local player is
     * using an item with the same id as this stack and its use action is block.
     */
    private static boolean isBlockingNow(ItemStack stack) {
        // A forced preview makes every stack count as blocking, whatever the player is doing.
        if (ItemPoseConfig.isForceBlockingPreview()) return true;
        net.minecraft.client.entity.EntityClientPlayerMP player =
                net.minecraft.client.Minecraft.func_71410_x().field_71439_g;
        if (player == null || stack == null) return false;
        ItemStack inUse = player.func_71011_bu();
        if (inUse == null || player.func_71052_bv() <= 0) return false;
        // Unlike the bow check, this compares ids rather than item objects. The block action is
        // then read from the item at this stack's id.
        if (inUse.field_77993_c != stack.field_77993_c) return false;
        net.minecraft.item.Item it = net.minecraft.item.Item.field_77698_e[stack.field_77993_c];
        return it != null && it.func_77661_b(inUse) == net.minecraft.item.EnumAction.block;
    }
}
