/*
 * Carries a pocket room's id, radius and built radius as three variable-length integers, and on
 * receipt passes them unchanged to PocketRoomClientState. The codec encodes and rebuilds the
 * record, TYPE names the channel, and handle defers the state update to the game thread.
 */
package net.pelvanor.mageadditions.network.payload;

import net.pelvanor.mageadditions.rework.PocketRoomClientState;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PocketRoomSyncPayload(int pocketId, int radius, int builtRadius) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PocketRoomSyncPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("mageadditions", "pocket_room_sync")
    );

    /**
     * Values are written and read in this order, so changing one side alone would swap fields;
     * VAR_INT keeps small values such as a radius of 5 to one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PocketRoomSyncPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, PocketRoomSyncPayload::pocketId,
            ByteBufCodecs.VAR_INT, PocketRoomSyncPayload::radius,
            ByteBufCodecs.VAR_INT, PocketRoomSyncPayload::builtRadius,
            PocketRoomSyncPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PocketRoomSyncPayload payload, IPayloadContext context) {
        // The handler can run off the game thread, so the shared client state is only touched
        // inside enqueueWork.
        context.enqueueWork(() -> {
            PocketRoomClientState.update(payload.pocketId(), payload.radius(), payload.builtRadius());
        });
    }
}
