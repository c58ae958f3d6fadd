/*
 * Keeps the client's copy of the offline-player echoes last synced by the server, tagged with the
 * dimension they belong to and a revision counter that rises on every change. Readers get the list
 * only while the current level is that dimension, and checkWorld drops it once the player moves to
 * another dimension or leaves the world.
 */
package net.pelvanor.mageadditions.client;

import java.util.List;

import net.pelvanor.mageadditions.network.payload.OfflineEchoSyncPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class OfflineEchoClientState {
    private static String dimension = "";
    /**
     * Holds an unmodifiable copy, so later changes to the packet's list cannot reach readers.
     */
    private static List<OfflineEchoSyncPayload.Entry> echoes = List.of();
    private static int revision;
    private static ClientLevel world;

    private OfflineEchoClientState() {
    }

    public static void receive(OfflineEchoSyncPayload packet) {
        // Recording the level here stops the next checkWorld call from treating this packet's
        // level as a world change.
        world = Minecraft.getInstance().level;
        dimension = packet.dimension();
        echoes = List.copyOf(packet.echoes());
        revision++;
    }

    public static List<OfflineEchoSyncPayload.Entry> current() {
        ClientLevel level = Minecraft.getInstance().level;
        // An empty list is returned rather than clearing state, so the echoes come back if the
        // level matches again.
        if (level == null || !dimension.equals(level.dimension().location().toString())) return List.of();
        return echoes;
    }

    public static int revision() {
        return revision;
    }

    public static void checkWorld() {
        ClientLevel level = Minecraft.getInstance().level;
        if (world == level) return;
        world = level;
        // A new level in the same dimension keeps the echoes, and only a dimension mismatch or a
        // null level clears them.
        if (level == null || !dimension.equals(level.dimension().location().toString())) {
            dimension = "";
            echoes = List.of();
            revision++;
        }
    }
}
