/*
 * Decides whether a player may use a spell at a given level when Iron's Restrictions is loaded,
 * starting from that mod's own answer, passed in as original. For rarities other than Mythic and
 * Ancient, or when Forbidden Tiers is absent, the answer can only be widened, and only in
 * UNRESTRICTED mode. For Mythic and Ancient, a per-tier policy from RestrictionsRarityConfig
 * decides directly unless it is INHERIT. With INHERIT, the global mode combines original with a
 * Legendary unlock or a per-player grant. Grants come from ExtraTierSavedData on the server and
 * from a synced value on the client, and the Legendary check reads Iron's Restrictions data by
 * reflection.
 */
package net.pelvanor.mageadditions.compat.restrictions;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.pelvanor.mageadditions.MageAdditions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/** Allows optional, deliberate use of the player's Legendary/configurable unlock by higher rarities. */
public final class RestrictionsRarityCompat {
    /**
     * Makes sure the activation message is logged once, even when several threads call allow.
     */
    private static final AtomicBoolean INJECTION_LOGGED = new AtomicBoolean();
    /** Server-synced highest Forbidden Tiers grant for the local player.
     *  0 = none, 1 = Mythic, 2 = Ancient. */
    private static volatile int clientGrant;
    /**
     * Cached reflection handles. lookupAttempted limits the lookup to one attempt, so if it fails
     * they stay null and the Legendary check returns false from then on.
     */
    private static Field rarityAttachmentField;
    private static Method rarityGetter;
    private static boolean lookupAttempted;

    private RestrictionsRarityCompat() {}

    public static void setClientGrant(int grant) {
        // Clamped to 0..2, so 7 becomes 2 and -1 becomes 0.
        clientGrant = Math.max(0, Math.min(2, grant));
    }

    public static void clearClient() { clientGrant = 0; }

    public static boolean allow(boolean original, AbstractSpell spell, int level, Player player) {
        // Without Iron's Restrictions, or without a player, the caller's result stands unchanged.
        if (!ModList.get().isLoaded("irons_restrictions") || player == null) return original;
        if (INJECTION_LOGGED.compareAndSet(false, true)) {
            MageAdditions.LOGGER.info("Iron's Restrictions rarity compatibility hook active; Forbidden Tiers detected: {}",
                    ModList.get().isLoaded("forbidden_tiers"));
        }
        // Clients use the server-synced settings when present; servers use the settings loaded
        // from file.
        RestrictionsRarityConfig.Settings settings = RestrictionsRarityConfig.settings(player.level().isClientSide());
        if (!ModList.get().isLoaded("forbidden_tiers")) return settings.mode() == RestrictionsRarityConfig.Mode.UNRESTRICTED || original;

        // Maps the rarity at this level to the grant tier it needs, matching on the enum
        // constant's name.
        int required = switch (spell.getRarity(level).name()) {
            case "MYTHIC" -> 1;
            case "ANCIENT" -> 2;
            default -> 0;
        };
        if (required == 0) return settings.mode() == RestrictionsRarityConfig.Mode.UNRESTRICTED || original;

        // An explicit per-tier policy overrides the global mode; INHERIT falls through to it.
        RestrictionsRarityConfig.TierPolicy policy = required == 1 ? settings.mythic() : settings.ancient();
        if (policy == RestrictionsRarityConfig.TierPolicy.DISABLED) return false;
        if (policy == RestrictionsRarityConfig.TierPolicy.EVERYONE) return true;
        if (policy == RestrictionsRarityConfig.TierPolicy.LEGENDARY) return hasLegendaryUnlock(player);
        if (policy == RestrictionsRarityConfig.TierPolicy.PER_PLAYER) {
            return hasExtraTierGrant(player, required, settings.grantsRequireLegendary());
        }
        // The switch covers all four Mode constants; LEGENDARY_PLUS and PER_PLAYER only add to
        // original and never revoke it.
        return switch (settings.mode()) {
            case ORIGINAL -> original;
            case UNRESTRICTED -> true;
            case LEGENDARY_PLUS -> original || hasLegendaryUnlock(player);
            case PER_PLAYER -> original
                    || hasExtraTierGrant(player, required, settings.grantsRequireLegendary());
        };
    }

    private static boolean hasExtraTierGrant(Player player, int required, boolean requiresLegendary) {
        if (requiresLegendary && !hasLegendaryUnlock(player)) return false;
        // The client uses the synced grant, and the server reads the saved data; a player that is
        // not a ServerPlayer, or has no server, counts as tier 0. A Mythic spell needs 1, so a
        // grant of 2 also passes.
        int granted = player.level().isClientSide() ? clientGrant
                : player instanceof ServerPlayer serverPlayer && serverPlayer.getServer() != null
                ? ExtraTierSavedData.get(serverPlayer.getServer()).tier(player.getUUID()) : 0;
        return granted >= required;
    }

    /** Reads Iron's Restrictions' configurable rarity unlock reflectively. */
    private static synchronized boolean hasLegendaryUnlock(Player player) {
        try {
            // Together with synchronized, this flag keeps the class lookup to a single attempt
            // across threads.
            if (!lookupAttempted) {
                lookupAttempted = true;
                Class<?> attachment = Class.forName("com.relimer.ironsrestrictions.registries.DataAttachmentRegistry");
                rarityAttachmentField = attachment.getField("RARITY_DATA");
                Class<?> syncedClass = Class.forName("com.relimer.ironsrestrictions.network.spells.SyncedRarityData");
                rarityGetter = syncedClass.getMethod("getConfigurableRarity");
            }
            if (rarityAttachmentField == null || rarityGetter == null) return false;
            Object supplier = rarityAttachmentField.get(null);
            Object data = player.getData((Supplier) supplier);
            Object rank = rarityGetter.invoke(data);
            // Only an enum constant named LEGENDARY counts; any reflective, linkage or cast
            // failure reads as no unlock.
            return rank instanceof Enum<?> constant && "LEGENDARY".equals(constant.name());
        } catch (ReflectiveOperationException | LinkageError | ClassCastException ignored) {
            return false;
        }
    }
}
