/*
 * Sends the client a dimension name with a list of echo entries. Each entry holds a UUID, a name,
 * a position and rotation, two skin strings and six equipment stacks. The encoder writes a count
 * and then each entry field by field. The decoder checks the count before it allocates anything,
 * then reads the entries back in the same layout. The handler hands the rebuilt payload to
 * OfflineEchoClientState on the main thread.
 */
package net.pelvanor.mageadditions.network.payload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.pelvanor.mageadditions.client.OfflineEchoClientState;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OfflineEchoSyncPayload(String dimension, List<Entry> echoes) implements CustomPacketPayload {
    public static final Type<OfflineEchoSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mageadditions", "offline_player_echoes"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OfflineEchoSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Each string is written with a maximum length, and the reader uses the same caps
                // of 128, 64 and 16384 to match.
                buf.writeUtf(payload.dimension(), 128);
                // The entry count comes before the entries so the reader knows how many to read.
                buf.writeVarInt(payload.echoes().size());
                for (Entry echo : payload.echoes()) {
                    buf.writeUUID(echo.uuid());
                    buf.writeUtf(echo.name(), 64);
                    buf.writeDouble(echo.x());
                    buf.writeDouble(echo.y());
                    buf.writeDouble(echo.z());
                    buf.writeFloat(echo.yaw());
                    buf.writeFloat(echo.pitch());
                    buf.writeUtf(echo.skinValue(), 16384);
                    buf.writeUtf(echo.skinSignature(), 16384);
                    // Exactly six stacks are written for each entry, so the equipment list needs
                    // at least six elements or get throws IndexOutOfBoundsException; any elements
                    // past the sixth are not sent.
                    for (int i = 0; i < 6; i++) {
                        // OPTIONAL_STREAM_CODEC also accepts empty stacks, so an empty slot still
                        // takes up its place among the six.
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, echo.equipment().get(i));
                    }
                }
            },
            buf -> {
                String dimension = buf.readUtf(128);
                int count = buf.readVarInt();
                // A count below zero or above 256 fails decoding with an exception, so 300 is
                // rejected while 0 gives an empty list.
                if (count < 0 || count > 256) {
                    throw new IllegalArgumentException("Too many offline echoes");
                }
                // The list is sized only after the bounds check, so a corrupt count cannot force a
                // huge allocation.
                List<Entry> entries = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    UUID uuid = buf.readUUID();
                    String name = buf.readUtf(64);
                    double x = buf.readDouble();
                    double y = buf.readDouble();
                    double z = buf.readDouble();
                    float yaw = buf.readFloat();
                    float pitch = buf.readFloat();
                    String skinValue = buf.readUtf(16384);
                    String skinSignature = buf.readUtf(16384);
                    // Six stacks are read back in slot order, matching the encoder's loop.
                    List<ItemStack> stacks = new ArrayList<>(6);
                    for (int slot = 0; slot < 6; slot++) {
                        stacks.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
                    }
                    entries.add(new Entry(uuid, name, x, y, z, yaw, pitch, skinValue, skinSignature, stacks));
                }
                return new OfflineEchoSyncPayload(dimension, entries);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OfflineEchoSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> OfflineEchoClientState.receive(payload));
    }

    /**
     * Holds one echo as it goes over the wire; equipment is expected to hold the six slots written
     * by the codec.
     */
    public record Entry(UUID uuid, String name, double x, double y, double z, float yaw, float pitch,
                        String skinValue, String skinSignature, List<ItemStack> equipment) {
    }
}
