package net.minecraft.network.packet;

/** Stand-in for Minecraft 1.6.4's custom payload packet: a channel and its bytes. */
public class Packet250CustomPayload extends Packet {

    /** The channel. */
    public String field_73630_a;
    /** The payload. */
    public byte[] field_73629_c;

    public Packet250CustomPayload(String channel, byte[] data) {
        this.field_73630_a = channel;
        this.field_73629_c = data;
    }
}
