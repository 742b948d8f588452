package cpw.mods.fml.common.registry;

import java.util.ArrayList;
import java.util.List;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.relauncher.Side;

/** Stand-in for FML's TickRegistry: the client tick ({@code Minecraft.func_71407_l}) calls the client handlers. */
public class TickRegistry {

    public static final List<ITickHandler> CLIENT = new ArrayList<ITickHandler>();

    public static void registerTickHandler(ITickHandler handler, Side side) {
        if (side == Side.CLIENT) CLIENT.add(handler);
    }
}
