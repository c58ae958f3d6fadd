/*
 * Holds the Frostwave physics values sent by the server, one per cast id, each with the client
 * game time at which it lapses, and answers per-block lookups from them. receive stores or drops
 * entries. Every lookup first runs checkWorld, which empties the map when the client level
 * changes, so areas from an earlier world are never matched. A position is matched to an area by
 * horizontal distance from its origin and by height, and the getters fall back to fixed values
 * where no area covers the position.
 */
package net.pelvanor.mageadditions.rework;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.pelvanor.mageadditions.network.payload.FrostwavePhysicsPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/** Client consumer for Frostwave movement state synchronized from the server. */
public final class FrostwaveClientPhysicsState {
    /**
     * endTime is an absolute client game time, computed on receipt from the remaining ticks.
     */
    private record Area(FrostwavePhysicsPayload data, long endTime) {}

    private static final Map<UUID, Area> AREAS = new HashMap<>();
    private static ClientLevel world;

    private FrostwaveClientPhysicsState() {}

    private static void checkWorld() {
        final ClientLevel current = Minecraft.getInstance().level;
        if (current != world) {
            AREAS.clear();
            world = current;
        }
    }

    public static void receive(FrostwavePhysicsPayload data) {
        checkWorld();
        if (world == null) return;
        // A non-positive remaining count removes the cast's area; otherwise the newer payload
        // replaces any older one for the same cast.
        if (data.remainingTicks() <= 0) AREAS.remove(data.castId());
        else AREAS.put(data.castId(), new Area(data, world.getGameTime() + data.remainingTicks()));
    }

    private static FrostwavePhysicsPayload area(BlockPos pos) {
        checkWorld();
        if (world == null) return null;
        final long now = world.getGameTime();
        // Expired entries are pruned only here; casterImmune merely skips them.
        AREAS.values().removeIf(entry -> entry.endTime() <= now);
        for (Area area : AREAS.values()) {
            final FrostwavePhysicsPayload data = area.data();
            final double dx = pos.getX() - data.origin().getX();
            final double dz = pos.getZ() - data.origin().getZ();
            // Matches within radius + 1 blocks horizontally and 9 blocks vertically, e.g. radius 4
            // accepts dx 3, dz 4, since 25 <= 25. Where areas overlap, the first one met in
            // HashMap iteration order is returned.
            if (dx * dx + dz * dz <= Math.pow(data.radius() + 1.0d, 2.0d)
                    && Math.abs(pos.getY() - data.origin().getY()) <= 9) return data;
        }
        return null;
    }

    public static boolean casterImmune(Player player, BlockPos pos) {
        checkWorld();
        if (world == null) return false;
        final long now = world.getGameTime();
        for (Area area : AREAS.values()) {
            final FrostwavePhysicsPayload data = area.data();
            // Only live areas whose payload grants caster immunity and whose caster is this player
            // count.
            if (area.endTime() <= now || !data.casterImmune() || !data.casterId().equals(player.getUUID())) continue;
            final double dx = pos.getX() - data.origin().getX();
            final double dz = pos.getZ() - data.origin().getZ();
            if (dx * dx + dz * dz <= Math.pow(data.radius() + 1.0d, 2.0d)
                    && Math.abs(pos.getY() - data.origin().getY()) <= 9) return true;
        }
        return false;
    }

    public static float friction(BlockPos pos) {
        final FrostwavePhysicsPayload info = area(pos);
        // Outside any area the fallbacks equal the initial field values in FrostwaveRework.
        return info == null ? 1.05f : info.friction();
    }

    public static boolean reduceAir(BlockPos pos) {
        final FrostwavePhysicsPayload info = area(pos);
        return info == null || info.reduceAirSteering();
    }

    public static float airStrength(BlockPos pos) {
        final FrostwavePhysicsPayload info = area(pos);
        return info == null ? 0.25f : info.airStrength();
    }

    public static int airTicks(BlockPos pos) {
        final FrostwavePhysicsPayload info = area(pos);
        return info == null ? 8 : info.airTicks();
    }

    public static boolean boatProtection(BlockPos pos) {
        final FrostwavePhysicsPayload info = area(pos);
        return info == null || info.protectBoats();
    }
}
