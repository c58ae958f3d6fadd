/*
 * Carries the UUID of the player to revive, encoded as a raw UUID and rebuilt from one. It
 * registers under its own TYPE and has no handle method.
 */
package net.pelvanor.mageadditions.network.payload;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RevivePlayerPayload(UUID playerId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RevivePlayerPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("mageadditions", "revive_player")
    );

    /**
     * writeUUID stores the two 64-bit halves, 16 bytes in all, and readUUID reads them back in the
     * same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RevivePlayerPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUUID(payload.playerId()),
            buf -> new RevivePlayerPayload(buf.readUUID())
    );

    @Override
    public CustomPacketPayload.Type<RevivePlayerPayload> type() {
        return TYPE;
    }
}
