/*
 * Sends the settings of one frostwave cast to the client, which passes them on to
 * FrostwaveClientPhysicsState. The settings are two UUIDs, an origin block, a radius, a tick
 * count, friction, air-steering values and three flags. The codec writes the eleven record
 * components to the buffer in a fixed order and rebuilds the record by reading them back in that
 * same order. The handler defers the state update to the main thread.
 */
package net.pelvanor.mageadditions.network.payload;

import java.util.UUID;

import net.pelvanor.mageadditions.rework.FrostwaveClientPhysicsState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FrostwavePhysicsPayload(UUID castId, UUID casterId, BlockPos origin, float radius, int remainingTicks,
                                      float friction, boolean casterImmune, boolean reduceAirSteering,
                                      float airStrength, int airTicks, boolean protectBoats)
        implements CustomPacketPayload {

    public static final Type<FrostwavePhysicsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mageadditions", "frostwave_physics"));

    /**
     * Writer and reader must keep the same field order and the same encodings, since the buffer
     * has no field tags; swapping two lines on one side shifts every later value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FrostwavePhysicsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> {
                buf.writeUUID(value.castId);
                buf.writeUUID(value.casterId);
                buf.writeBlockPos(value.origin);
                buf.writeFloat(value.radius);
                // Both tick counts go out as VarInts, so small counts cost fewer bytes than fixed
                // ints.
                buf.writeVarInt(value.remainingTicks);
                buf.writeFloat(value.friction);
                buf.writeBoolean(value.casterImmune);
                buf.writeBoolean(value.reduceAirSteering);
                buf.writeFloat(value.airStrength);
                buf.writeVarInt(value.airTicks);
                buf.writeBoolean(value.protectBoats);
            },
            buf -> new FrostwavePhysicsPayload(
                    buf.readUUID(),
                    buf.readUUID(),
                    buf.readBlockPos(),
                    buf.readFloat(),
                    buf.readVarInt(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readFloat(),
                    buf.readVarInt(),
                    buf.readBoolean()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The payload is passed whole to FrostwaveClientPhysicsState.receive inside enqueueWork, so it
     * reaches the client state on the main thread.
     */
    public static void handle(FrostwavePhysicsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> FrostwaveClientPhysicsState.receive(payload));
    }
}
