/*
 * Syncs restriction rarity settings and a personal tier number to the client. Three enum names
 * travel as short strings, next to a boolean and a variable-length int. On receipt the strings are
 * turned back into Mode and TierPolicy constants and stored through RestrictionsRarityConfig, and
 * the tier goes to RestrictionsRarityCompat. If any name cannot be matched, both client states are
 * cleared instead.
 */
package net.pelvanor.mageadditions.network.payload;

import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityCompat;
import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityConfig;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RestrictionsRaritySyncPayload(String mode, String mythicPolicy, String ancientPolicy,
                                            boolean grantsRequireLegendary,
                                            int personalTier) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RestrictionsRaritySyncPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("mageadditions", "restrictions_rarity"));

    /**
     * Strings are capped at 32 characters on both the write and the read side. The reader must
     * consume the fields in the same order the writer emits them: three strings, then the boolean,
     * then the varint.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RestrictionsRaritySyncPayload> STREAM_CODEC = StreamCodec
            .of((buffer, payload) -> {
                buffer.writeUtf(payload.mode(), 32);
                buffer.writeUtf(payload.mythicPolicy(), 32);
                buffer.writeUtf(payload.ancientPolicy(), 32);
                buffer.writeBoolean(payload.grantsRequireLegendary());
                buffer.writeVarInt(payload.personalTier());
            }, buffer -> new RestrictionsRaritySyncPayload(
                    buffer.readUtf(32),
                    buffer.readUtf(32),
                    buffer.readUtf(32),
                    buffer.readBoolean(),
                    buffer.readVarInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RestrictionsRaritySyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                // valueOf needs an exact, case-sensitive constant name and throws
                // IllegalArgumentException for any other text, for example a name the client's
                // enums do not contain.
                RestrictionsRarityConfig.syncClient(new RestrictionsRarityConfig.Settings(
                        RestrictionsRarityConfig.Mode.valueOf(payload.mode()),
                        RestrictionsRarityConfig.TierPolicy.valueOf(payload.mythicPolicy()),
                        RestrictionsRarityConfig.TierPolicy.valueOf(payload.ancientPolicy()),
                        payload.grantsRequireLegendary()));
                // The tier is set only after the settings were stored, so a failed name lookup
                // never leaves a new tier paired with the earlier settings.
                RestrictionsRarityCompat.setClientGrant(payload.personalTier());
            } catch (IllegalArgumentException ignored) {
                // When a name cannot be parsed, both states are reset rather than left at whatever
                // an earlier sync stored.
                RestrictionsRarityConfig.clearClient();
                RestrictionsRarityCompat.clearClient();
            }
        });
    }
}
