package cpw.mods.fml.client.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;

/** Stand-in for FML's ClientRegistry: the special renderer bound to each tile entity class. */
public class ClientRegistry {

    private static final Map<Class<?>, TileEntitySpecialRenderer> TESRS = new HashMap<Class<?>, TileEntitySpecialRenderer>();

    public static void bindTileEntitySpecialRenderer(Class<? extends TileEntity> cls, TileEntitySpecialRenderer r) {
        TESRS.put(cls, r);
    }

    /** The renderer bound to the tile entity's class or the nearest superclass, as the game looks it up. */
    public static TileEntitySpecialRenderer rendererFor(TileEntity te) {
        for (Class<?> c = te.getClass(); c != null; c = c.getSuperclass()) {
            if (TESRS.containsKey(c)) return TESRS.get(c);
        }
        return null;
    }
}
