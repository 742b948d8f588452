package cpw.mods.fml.common.network;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.INetworkManager;
import net.minecraft.network.packet.Packet250CustomPayload;

/** Stand-in for FML's NetworkRegistry: hands each custom payload to the handler of its channel. */
public class NetworkRegistry {

    private static final Map<String, IPacketHandler> HANDLERS = new HashMap<String, IPacketHandler>();

    public static void registerChannel(IPacketHandler handler, String channel) { HANDLERS.put(channel, handler); }

    /** A custom payload arrived; payloads on channels nobody registered are dropped. */
    public static void handlePacket(INetworkManager manager, Packet250CustomPayload packet, Player player) {
        IPacketHandler h = HANDLERS.get(packet.field_73630_a);
        if (h != null) h.onPacketData(manager, packet, player);
    }
}
