/*
 * Mirrors each pocket room's active and built radius on the client so rendering and client checks
 * can follow the server's room sizes. Sync updates arrive through update, which stores both radii
 * and marks the affected block region for re-render. Rendering code then asks ghostedModelBlock,
 * storedArea and visualRadius, and client code asks blocked. Every method except ghostedModelBlock
 * first calls checkWorld, so both maps are emptied whenever the client's level object changes.
 */
package net.pelvanor.mageadditions.rework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public final class PocketRoomClientState {
    /**
     * Active radius per room id; BUILT_RADII holds the largest radius the room has been built to,
     * and the two are always written together by update.
     */
    private static final Map<Integer, Integer> RADII = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> BUILT_RADII = new ConcurrentHashMap<>();
    /**
     * Set only by checkWorld; ghostedModelBlock reads it without refreshing, so it relies on an
     * earlier call having seen the current level.
     */
    private static volatile boolean pocketWorld;
    private static ClientLevel currentLevel;
    /**
     * Component order here is active then built, the reverse of PocketRoomSavedData.Room.
     */
    public record StoredArea(int pocketId, int activeRadius, int builtRadius) {}
    private PocketRoomClientState() {}

    // Drops cached radii whenever the client switches to another level.
    private static void checkWorld() {
        ClientLevel level = Minecraft.getInstance().level;
        // Compared by identity, so a reload that creates a new ClientLevel also clears the cache.
        if (currentLevel != level) {
            RADII.clear();
            BUILT_RADII.clear();
            currentLevel = level;
            pocketWorld = level != null && PocketRoomRework.isPocket(level);
        }
    }

    /**
     * A first entry or any change to either radius triggers a re-render, and only inside the
     * pocket dimension; an identical resend does nothing.
     */
    public static void update(int id, int radius, int builtRadius) {
        checkWorld();
        Integer oldRadius = RADII.put(id, radius);
        Integer oldBuilt = BUILT_RADII.put(id, builtRadius);
        if (pocketWorld
                && (oldRadius == null
                || oldBuilt == null
                || oldRadius != radius
                || oldBuilt != builtRadius)) {
            // The dirty box covers the larger of the old and new radii so shrinking also redraws;
            // e.g. new 7/10 and old 5/10 give min(32, 10) + 2 = 12 blocks either side of the
            // center, between FLOOR_Y + 1 and CEILING_Y - 1.
            int extent = Math.min(
                    PocketRoomRework.MAX_RADIUS,
                    Math.max(
                            Math.max(radius, builtRadius),
                            Math.max(oldRadius == null ? 0 : oldRadius, oldBuilt == null ? 0 : oldBuilt)
                    )
            ) + 2;
            int cx = PocketRoomRework.CENTER_X;
            int cz = PocketRoomRework.CENTER_Z + id * PocketRoomRework.ID_SPACING;
            Minecraft.getInstance().levelRenderer.setBlocksDirty(cx - extent, PocketRoomRework.FLOOR_Y + 1, cz - extent, cx + extent, PocketRoomRework.CEILING_Y - 1, cz + extent);
        }
    }

    /**
     * True for blocks between the active and built radius, e.g. active 5 and built 9 mark
     * Chebyshev distances 6 to 9, and never on the floor or ceiling layer.
     */
    public static boolean ghostedModelBlock(BlockPos pos) {
        if (!pocketWorld || pos.getY() <= PocketRoomRework.FLOOR_Y || pos.getY() >= PocketRoomRework.CEILING_Y) return false;
        int id = PocketRoomRework.roomIdAt(pos);
        Integer radius = RADII.get(id);
        Integer built = BUILT_RADII.get(id);
        if (radius == null || built == null || radius < PocketRoomRework.BASE_RADIUS || built <= radius) return false;
        int dx = Math.abs(pos.getX() - PocketRoomRework.CENTER_X);
        int dz = Math.abs(pos.getZ() - (PocketRoomRework.CENTER_Z + id * PocketRoomRework.ID_SPACING));
        int distance = Math.max(dx, dz);
        return distance > radius && distance <= Math.min(built, PocketRoomRework.MAX_RADIUS);
    }

    public static StoredArea storedArea(Camera camera) {
        checkWorld();
        if (camera == null || !pocketWorld) return null;
        int id = PocketRoomRework.roomIdAt(BlockPos.containing(camera.getPosition()));
        int active = RADII.getOrDefault(id, -1);
        int built = BUILT_RADII.getOrDefault(id, -1);
        // A missing entry reads as -1 and fails the BASE_RADIUS test, so null means no stored ring
        // to show.
        if (active < PocketRoomRework.BASE_RADIUS || built <= active) return null;
        return new StoredArea(id, active, Math.min(PocketRoomRework.MAX_RADIUS, built));
    }

    public static int visualRadius(Camera camera) {
        checkWorld();
        if (camera == null || !pocketWorld) return PocketRoomRework.BASE_RADIUS;
        int id = PocketRoomRework.roomIdAt(BlockPos.containing(camera.getPosition()));
        int radius = RADII.getOrDefault(id, PocketRoomRework.BASE_RADIUS);
        // Values below BASE_RADIUS, including the -1 sent while the feature is disabled, fall back
        // to the base size; values above MAX_RADIUS are capped.
        return radius >= PocketRoomRework.BASE_RADIUS ? Math.min(PocketRoomRework.MAX_RADIUS, radius) : PocketRoomRework.BASE_RADIUS;
    }

    public static boolean blocked(BlockPos pos) {
        checkWorld();
        int id = PocketRoomRework.roomIdAt(pos);
        Integer radius = RADII.get(id);
        // Uses the same wall test as the server but with the cached active radius, so an unknown
        // room blocks nothing.
        return radius != null && radius >= PocketRoomRework.BASE_RADIUS && PocketRoomRework.boundary(pos, id, radius);
    }
}
