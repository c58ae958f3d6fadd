/*
 * Marks a "randomize teams" request that carries no data, so one shared instance serves every send
 * and receive. Its codec writes nothing and always yields that instance.
 */
package net.pelvanor.mageadditions.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class RandomizeTeamsPayload implements CustomPacketPayload {
    public static final RandomizeTeamsPayload INSTANCE = new RandomizeTeamsPayload();
    public static final CustomPacketPayload.Type<RandomizeTeamsPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("mageadditions", "randomize_teams")
    );

    /**
     * A unit codec puts zero bytes on the wire and decodes to INSTANCE, so the packet's identity
     * comes only from TYPE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RandomizeTeamsPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    /**
     * The private constructor keeps INSTANCE as the only object of this class.
     */
    private RandomizeTeamsPayload() {}

    @Override
    public CustomPacketPayload.Type<RandomizeTeamsPayload> type() {
        return TYPE;
    }
}
