/*
 * Carries a single entity id from one side of the connection to the client, where it becomes the
 * client's current capture target. The codec packs the id into a buffer, and the handler hands it
 * to ClientCaptureState once the work runs on the main thread.
 */
package net.pelvanor.mageadditions.network.payload;

import net.pelvanor.mageadditions.client.state.ClientCaptureState;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CaptureTargetPayload(int entityId) implements CustomPacketPayload {
    public static final Type<CaptureTargetPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mageadditions", "capture_target"));
    /**
     * The id is sent as a VarInt, so small ids take fewer bytes than a fixed four-byte int; the
     * decoder reads it back the same way.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CaptureTargetPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeVarInt(payload.entityId()),
            buf -> new CaptureTargetPayload(buf.readVarInt())
    );

    @Override
    public Type<CaptureTargetPayload> type() {
        return TYPE;
    }

    /**
     * Runs on the network thread, so the capture state is set on the main thread via enqueueWork.
     */
    public static void handle(CaptureTargetPayload payload, IPayloadContext context) {
        // Nothing is checked on arrival; whatever id arrives is passed to ClientCaptureState.set
        // as is.
        context.enqueueWork(() -> ClientCaptureState.set(payload.entityId()));
    }
}
