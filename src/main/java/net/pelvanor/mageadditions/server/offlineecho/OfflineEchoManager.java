/*
 * Keeps a saved snapshot, an echo, of each player who logs out and drops it when they log back in.
 * On each server tick it sends online players the echoes in their current dimension. Echoes live
 * in saved data on the overworld. A global version bumps whenever the echo set may have changed,
 * and SENT records for each viewer the dimension and version last sent, so a viewer is resent only
 * when either differs. All state is static and is reset when the server instance changes or stops.
 */
package net.pelvanor.mageadditions.server.offlineecho;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.pelvanor.mageadditions.network.payload.OfflineEchoSyncPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class OfflineEchoManager {
    private OfflineEchoManager() {}

    /**
     * Loads the saved data or creates it empty on first use; later calls get the same instance.
     */
    private static OfflineEchoSavedData data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(OfflineEchoSavedData.FACTORY, OfflineEchoSavedData.NAME);
    }

    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return;
        data(player.getServer()).put(OfflineEchoSavedData.snapshot(player));
        SENT.remove(player.getUUID());
        // Bumping the version makes every viewer's next tick resend.
        version++;
    }

    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return;
        // The version bumps only when an echo was actually removed.
        if (data(player.getServer()).remove(player.getUUID())) version++;
        SENT.remove(player.getUUID());
    }

    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) SENT.remove(player.getUUID());
    }

    private record SentState(String dimension, long version) {}

    private static final Map<UUID, SentState> SENT = new HashMap<>();

    private static long version;

    private static MinecraftServer lastServer;

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // A tick from a different server instance than last time makes all per-viewer state stale,
        // so it is cleared and everyone is resent.
        if (lastServer != server) {
            SENT.clear();
            lastServer = server;
            version++;
        }
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            String dim = viewer.serverLevel().dimension().location().toString();
            SentState last = SENT.get(viewer.getUUID());
            if (last != null && last.version() == version && last.dimension().equals(dim))
                continue;
            ArrayList<OfflineEchoSyncPayload.Entry> echoes = new ArrayList<>();
            for (OfflineEchoSavedData.Echo echo : data(server).echoes().values()) {
                // The sync payload takes at most 256 echoes; the rest are not sent.
                if (echoes.size() == 256) break;
                // Echoes of players who are online now are skipped even if their record still
                // exists.
                if (!echo.dimension().equals(dim) || server.getPlayerList().getPlayer(echo.uuid()) != null) continue;
                echoes.add(new OfflineEchoSyncPayload.Entry(echo.uuid(), echo.name(), echo.x(), echo.y(), echo.z(), echo.yaw(), echo.pitch(), echo.skinValue(), echo.skinSignature(), echo.equipment()));
            }
            // Sent even when the list is empty, so a viewer with no echoes nearby still gets a
            // payload for its dimension.
            PacketDistributor.sendToPlayer(viewer,
                    new OfflineEchoSyncPayload(dim, echoes));
            SENT.put(viewer.getUUID(), new SentState(dim, version));
        }
        // Drops state for players who went offline so the map holds only online viewers.
        SENT.keySet().removeIf(uuid -> server.getPlayerList().getPlayer(uuid) == null);
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        SENT.clear();
        lastServer = null;
        version = 0;
    }
}
