package software.bernie.geckolib3.renderers.geo;

import net.minecraftforge.client.IItemRenderer.ItemRenderType;

import org.lwjgl.opengl.GL11;

/**
 * Stand-in for the GeckoLib backport's per-view item transform: translate, rotate (X, then Y, then
 * Z, in degrees) and scale, applied before the model is drawn.
 */
public class ItemTransform {

    public final float tx, ty, tz, rx, ry, rz, sx, sy, sz;

    public ItemTransform() { this(0, 0, 0, 0, 0, 0, 1, 1, 1); }

    public ItemTransform(float tx, float ty, float tz, float rx, float ry, float rz, float sx, float sy, float sz) {
        this.tx = tx; this.ty = ty; this.tz = tz;
        this.rx = rx; this.ry = ry; this.rz = rz;
        this.sx = sx; this.sy = sy; this.sz = sz;
    }

    public void apply() {
        GL11.glTranslatef(tx, ty, tz);
        GL11.glRotatef(rx, 1, 0, 0);
        GL11.glRotatef(ry, 0, 1, 0);
        GL11.glRotatef(rz, 0, 0, 1);
        GL11.glScalef(sx, sy, sz);
    }

    /** The transform of a view, from an item's four. */
    public static ItemTransform of(ItemRenderType type, ItemTransform equipped, ItemTransform firstPerson,
                                   ItemTransform inventory, ItemTransform entity) {
        switch (type) {
            case EQUIPPED: return equipped;
            case EQUIPPED_FIRST_PERSON: return firstPerson;
            case INVENTORY: return inventory;
            default: return entity;
        }
    }
}
