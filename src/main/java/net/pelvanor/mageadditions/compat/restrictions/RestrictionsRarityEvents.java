/*
 * Sends the Restrictions rarity settings to clients as one payload per player. Login sends one
 * player their own payload, and sendAll loops the same send over every online player. Each payload
 * carries the mode, the mythic and ancient values, the grantsRequireLegendary flag and that
 * player's extra tier from the server's saved data.
 */
package net.pelvanor.mageadditions.compat.restrictions;

import net.pelvanor.mageadditions.network.payload.RestrictionsRaritySyncPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sends the server's Restrictions rarity settings, and each player's own extra tier, to clients. */
public final class RestrictionsRarityEvents {
    private RestrictionsRarityEvents() {}

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players with a running server are sent anything; other entities are
        // ignored.
        if (event.getEntity() instanceof ServerPlayer player && player.getServer() != null) send(player.getServer(), player);
    }

    /**
     * One payload per player rather than a broadcast, because the tier differs for each player.
     */
    public static void sendAll(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) send(server, player);
    }

    private static void send(MinecraftServer server, ServerPlayer player) {
        RestrictionsRarityConfig.Settings settings = RestrictionsRarityConfig.settings(false);
        // Enum names travel as strings; the client's payload handler maps them back.
        PacketDistributor.sendToPlayer(player, new RestrictionsRaritySyncPayload(settings.mode().name(),
                settings.mythic().name(), settings.ancient().name(), settings.grantsRequireLegendary(),
                ExtraTierSavedData.get(server).tier(player.getUUID())));
    }
}
