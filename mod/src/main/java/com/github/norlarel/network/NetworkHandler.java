/*
 * Reads custom-payload packets on one channel, gunzips them under a size cap and applies per-item
 * stat overrides to the global item array. onPacketData checks the channel, decompresses through
 * gunzip, whose ceiling comes from maxPayloadSize, then dispatches on the leading id byte. Each
 * sync entry carries four ints, and a field equal to the sentinel leaves that stat unchanged.
 */
package com.github.norlarel.network;

import com.github.norlarel.ItemStatsApply;
import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import cpw.mods.fml.common.network.IPacketHandler;
import cpw.mods.fml.common.network.Player;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import net.minecraft.item.Item;
import net.minecraft.item.ItemSword;
import net.minecraft.network.INetworkManager;
import net.minecraft.network.packet.Packet250CustomPayload;

public class NetworkHandler implements IPacketHandler {

    public static final String CHANNEL = "GeckoAddon";
    public static final byte PACKET_ITEM_SYNC = 0;

    /** Sentinel values: if the field is this, don't change the original value. */
    private static final int SENTINEL = Integer.MIN_VALUE; // -2147483648

    @Override
    public void onPacketData(INetworkManager manager, Packet250CustomPayload packet, Player player) {
        // Packets on other channels or with no data are ignored.
        if (!CHANNEL.equals(packet.field_73630_a) || packet.field_73629_c == null) return;
        try {
            byte[] data = gunzip(packet.field_73629_c);
            ByteArrayDataInput in = ByteStreams.newDataInput(data);
            byte packetId = in.readByte();
            // Unknown ids fall through, so nothing is applied.
            switch (packetId) {
                case PACKET_ITEM_SYNC: applyItemSync(in);  break;
            }
        } catch (Exception e) {
            // Any failure, including a truncated payload or the size cap, is only printed. Entries
            // already applied before the failure stay applied.
            e.printStackTrace();
        }
    }


    private void applyItemSync(ByteArrayDataInput in) {
        // The count comes from the packet, so a negative count runs no iterations.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // All four ints are read before the id is checked, so a skipped entry still consumes
            // its 16 bytes and later entries stay aligned.
            int itemId = in.readInt();
            int damage = in.readInt();
            int durability = in.readInt();
            int maxStack = in.readInt();

            // Out-of-range ids and empty slots are skipped.
            if (itemId < 0 || itemId >= Item.field_77698_e.length) continue;
            Item item = Item.field_77698_e[itemId];
            if (item == null) continue;

            if (durability != SENTINEL) ItemStatsApply.applyDurability(item, durability);
            if (maxStack != SENTINEL) ItemStatsApply.applyMaxStack(item, maxStack);
            if (damage != SENTINEL) {
                // damage overrides are only applied to swords
                if (item instanceof ItemSword) {
                    ItemStatsApply.overrideSwordDamage(item, damage);
                }
            }
        }
    }


    private static byte[] gunzip(byte[] data) throws IOException {
        long limit = maxPayloadSize();
        GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int r;
        try {
            while ((r = gis.read(buf)) > 0) {
                // The check runs before writing, so the output never passes the limit. With a
                // limit of 16005, holding 16000 bytes and reading another 4096 throws.
                if ((long) out.size() + r > limit) {
                    throw new IOException("Decompressed payload exceeds " + limit + " bytes");
                }
                out.write(buf, 0, r);
            }
        } finally {
            gis.close();
        }
        return out.toByteArray();
    }

    /** Largest payload the sync format can carry: id byte, count, and one 16-byte entry per item slot. */
    private static long maxPayloadSize() {
        // Four 4-byte ints, 16 bytes, per item slot bound the limit. For example, a 1000-slot array
        // gives 1 + 4 + 16 * 1000 = 16005 bytes.
        return 1L + 4L + 16L * Item.field_77698_e.length;
    }
}
