/*
 * Resizes each player's pocket room when the pocket spell is cast and keeps its walls, roof and
 * floor in step with that size. onCast works out the requested radius, carves any new rings,
 * rebuilds the floor, walls and roof, saves both radii in PocketRoomSavedData and syncs them to
 * clients. The wall shell is made of barrier blocks recorded under a per-room owner in
 * TemporaryBlockManager, so later casts can release it. Event handlers stop players, pistons and
 * explosions from changing wall blocks, repair walls one tick after a player enters, and
 * rebroadcast radii every 80 ticks.
 */
package net.pelvanor.mageadditions.rework;

import io.redspace.ironsspellbooks.block.VoidstoneBlock;
import io.redspace.ironsspellbooks.capabilities.magic.PocketDimensionManager;
import io.redspace.ironsspellbooks.registries.BlockRegistry;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.pelvanor.mageadditions.network.payload.PocketRoomSyncPayload;
import net.pelvanor.mageadditions.server.temporaryblock.TemporaryBlockManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PocketRoomRework {
    /**
     * Rooms are square in Chebyshev distance around (CENTER_X, CENTER_Z + id * ID_SPACING);
     * CEILING_Y is 29, so the interior air runs from y 2 to 28 above the floor layer at y 1.
     */
    public static final int CENTER_X = 7, CENTER_Z = 7, FLOOR_Y = 1, CEILING_Y = FLOOR_Y + 28, BASE_RADIUS = 3, MAX_RADIUS = 32, ID_SPACING = 256;
    private static final int WALL_THICKNESS = 5;
    private static final int ROOF_THICKNESS = 3;
    /**
     * Volatile because reload may be called from a thread other than the one running the event
     * handlers.
     */
    private static volatile boolean enabled = false;
    private PocketRoomRework() {}
    public static void reload(boolean value) { enabled = value; }
    public static boolean enabled() { return enabled; }

    /**
     * Kept in the overworld's data storage, so a single record holds every room whichever level is
     * asked.
     */
    public static PocketRoomSavedData data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(PocketRoomSavedData.FACTORY, PocketRoomSavedData.NAME);
    }

    public static boolean isPocket(Level level) {
        return level.dimension().equals(PocketDimensionManager.POCKET_DIMENSION);
    }

    // Rooms are laid out along Z, one every ID_SPACING blocks.
    public static int roomIdAt(BlockPos pos) {
        // Each id owns the Z band of width ID_SPACING centered on its room; z = 519 gives
        // floorDiv(640, 256) = 2, and z from -121 to 134 is id 0, while z = -122 already gives -1.
        return Math.floorDiv(pos.getZ() - CENTER_Z + ID_SPACING / 2, ID_SPACING);
    }

    /**
     * Below the ceiling the wall is the band from radius + 1 to radius + WALL_THICKNESS; from
     * CEILING_Y up to the last roof layer the roof covers the whole square, e.g. radius 7 walls
     * distances 8 to 12 and roofs 0 to 12 at y 29 to 31.
     */
    public static boolean boundary(BlockPos pos, int id, int radius) {
        if (id < 0 || pos.getY() < FLOOR_Y || pos.getY() >= CEILING_Y + ROOF_THICKNESS) return false;
        int dx = Math.abs(pos.getX() - CENTER_X);
        int dz = Math.abs(pos.getZ() - (CENTER_Z + id * ID_SPACING));
        int distance = Math.max(dx, dz);
        if (pos.getY() >= CEILING_Y) return distance <= radius + WALL_THICKNESS;
        return distance > radius && distance <= radius + WALL_THICKNESS;
    }

    public static boolean blocked(ServerLevel level, BlockPos pos) {
        if (!enabled || !isPocket(level)) return false;
        int id = roomIdAt(pos);
        PocketRoomSavedData.Room room = data(level.getServer()).room(id);
        // Uses the saved active radius, so rooms never cast or recorded have no protected
        // boundary.
        return room != null && boundary(pos, id, room.activeRadius());
    }

    public static void onCast(ServerPlayer caster, int spellLevel) {
        if (!enabled) return;
        MinecraftServer server = caster.getServer();
        if (server == null) return;
        ServerLevel pocket = server.getLevel(PocketDimensionManager.POCKET_DIMENSION);
        if (pocket == null) return;

        int id = PocketDimensionManager.INSTANCE.idFor(caster);
        // Each spell level above 1 adds one block of radius: level 5 gives 7, level 0 or 1 gives
        // 3, level 40 is capped at 32.
        int requested = Math.min(MAX_RADIUS, BASE_RADIUS + Math.max(0, spellLevel - 1));
        PocketRoomSavedData saved = data(server);
        PocketRoomSavedData.Room previous = saved.room(id);
        int built = previous == null ? BASE_RADIUS : previous.builtRadius();

        // This room's owned wall blocks are released only when the room is new or its active
        // radius changes; an unchanged recast keeps them and just patches gaps.
        if (previous == null || previous.activeRadius() != requested) {
            TemporaryBlockManager.restoreOwned(pocket, wallOwner(id), Integer.MAX_VALUE);
        }

        // Rings are carved only past the largest radius ever built, so shrinking carves nothing
        // and growing from 3 to 5 carves rings 4 and 5.
        for (int radius = built + 1; radius <= requested; radius++) {
            expandOneRing(pocket, id, radius);
        }

        // The built radius never decreases, so the floor pass and roof still reach every ring dug
        // earlier.
        int repairTo = Math.max(built, requested);
        resizeFloor(pocket, id, repairTo, requested);
        repairPhysicalBoundary(pocket, id, requested);
        repairCeiling(pocket, id, repairTo);
        saved.update(id, repairTo, requested);
        // Runs after the new wall exists and before clients learn the new size.
        movePlayersOutOfNewWall(pocket, id, requested);
        broadcast(pocket, id, requested, repairTo);
    }

    // Teleports players caught inside the wall to the nearest free floor spot, searching outward from the center.
    private static void movePlayersOutOfNewWall(ServerLevel pocket, int id, int activeRadius) {
        int cx = CENTER_X, cz = CENTER_Z + id * ID_SPACING;
        for (ServerPlayer player : pocket.players()) {
            BlockPos pos = player.blockPosition();
            int dx = Math.abs(pos.getX() - cx), dz = Math.abs(pos.getZ() - cz);
            // Players inside the active square are left alone, as are players more than MAX_RADIUS
            // + 3 away on either axis, which excludes other rooms 256 blocks away.
            if (dx <= activeRadius && dz <= activeRadius || dx > MAX_RADIUS + 3 || dz > MAX_RADIUS + 3) continue;
            BlockPos safe = null;
            // Rings are searched from the center outward up to activeRadius - 1; a spot needs a
            // non-air block below and air at feet and head, and if none is found the player stays
            // put.
            for (int r = 0; r < activeRadius && safe == null; r++) {
                for (int x = -r; x <= r && safe == null; x++) {
                    for (int z = -r; z <= r && safe == null; z++) {
                        if (Math.max(Math.abs(x), Math.abs(z)) != r) continue;
                        BlockPos foot = new BlockPos(cx + x, FLOOR_Y + 1, cz + z);
                        if (!pocket.getBlockState(foot.below()).isAir() && pocket.getBlockState(foot).isAir() && pocket.getBlockState(foot.above()).isAir()) safe = foot;
                    }
                }
            }
            if (safe != null) player.teleportTo(safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5);
        }
    }

    // Stable owner id for the temporary wall blocks of one room.
    private static UUID wallOwner(int id) {
        // A name-based UUID, so the same id always yields the same owner across casts and
        // restarts.
        return UUID.nameUUIDFromBytes(("mageadditions:pocket-wall:" + id).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only air positions in the wall band are touched, from the floor layer up to just below the
     * ceiling, so voidstone removed outside the active radius is also walled off.
     */
    private static void repairPhysicalBoundary(ServerLevel pocket, int id, int activeRadius) {
        UUID owner = wallOwner(id);
        int cx = CENTER_X, cz = CENTER_Z + id * ID_SPACING, maxRadius = activeRadius + WALL_THICKNESS;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -maxRadius; dx <= maxRadius; dx++) for (int dz = -maxRadius; dz <= maxRadius; dz++) {
            int distance = Math.max(Math.abs(dx), Math.abs(dz));
            if (distance <= activeRadius || distance > maxRadius) continue;
            for (int y = FLOOR_Y; y < CEILING_Y; y++) {
                pos.set(cx + dx, y, cz + dz);
                if (!pocket.getBlockState(pos).isAir()) continue;
                BlockPos stable = pos.immutable();
                // A block owned by this room that reads as air is restored first, so the replace
                // below records it again under the same owner.
                if (TemporaryBlockManager.isOwnedBy(pocket, stable, owner)) TemporaryBlockManager.restore(pocket, stable, owner);
                // Positions held temporarily by another owner are left as they are.
                if (!TemporaryBlockManager.isTemporary(pocket, stable)) TemporaryBlockManager.replace(pocket, stable, owner, Blocks.BARRIER.defaultBlockState());
            }
        }
    }

    /**
     * Fills only air, across the built radius plus the wall thickness, on every roof layer from
     * CEILING_Y up.
     */
    private static void repairCeiling(ServerLevel pocket, int id, int builtRadius) {
        int cx = CENTER_X, cz = CENTER_Z + id * ID_SPACING, maxRadius = Math.min(MAX_RADIUS, builtRadius) + WALL_THICKNESS;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -maxRadius; dx <= maxRadius; dx++) for (int dz = -maxRadius; dz <= maxRadius; dz++) for (int y = CEILING_Y; y < CEILING_Y + ROOF_THICKNESS; y++) {
            pos.set(cx + dx, y, cz + dz);
            if (pocket.getBlockState(pos).isAir()) pocket.setBlock(pos, Blocks.BARRIER.defaultBlockState(), 50);
        }
    }

    private static void resizeFloor(ServerLevel pocket, int id, int builtRadius, int activeRadius) {
        int cx = CENTER_X, cz = CENTER_Z + id * ID_SPACING;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -builtRadius; dx <= builtRadius; dx++) for (int dz = -builtRadius; dz <= builtRadius; dz++) {
            int distance = Math.max(Math.abs(dx), Math.abs(dz));
            // The base 7 by 7 floor around the center is never added or removed here.
            if (distance <= BASE_RADIUS) continue;
            pos.set(cx + dx, FLOOR_Y, cz + dz);
            BlockState old = pocket.getBlockState(pos);
            // Voidstone beyond the active radius is cleared and air within it is filled, so
            // shrinking removes floor and growing restores it while other blocks stay.
            if (distance > activeRadius && old.is(BlockRegistry.VOIDSTONE.get())) pocket.setBlock(pos, Blocks.AIR.defaultBlockState(), 50);
            else if (distance <= activeRadius && old.isAir()) pocket.setBlock(pos, BlockRegistry.VOIDSTONE.get().defaultBlockState(), 50);
        }
        // Refresh the connection properties of the remaining voidstone floor.
        for (int dx = -activeRadius; dx <= activeRadius; dx++) for (int dz = -activeRadius; dz <= activeRadius; dz++) {
            pos.set(cx + dx, FLOOR_Y, cz + dz);
            BlockState old = pocket.getBlockState(pos);
            if (!old.is(BlockRegistry.VOIDSTONE.get())) continue;
            // Each side flag is true when the neighbour on that side is voidstone; the block is
            // rewritten only if a flag actually changes.
            BlockState updated = old
                    .setValue(VoidstoneBlock.NORTH, pocket.getBlockState(pos.north()).is(BlockRegistry.VOIDSTONE.get()))
                    .setValue(VoidstoneBlock.EAST, pocket.getBlockState(pos.east()).is(BlockRegistry.VOIDSTONE.get()))
                    .setValue(VoidstoneBlock.SOUTH, pocket.getBlockState(pos.south()).is(BlockRegistry.VOIDSTONE.get()))
                    .setValue(VoidstoneBlock.WEST, pocket.getBlockState(pos.west()).is(BlockRegistry.VOIDSTONE.get()));
            if (!updated.equals(old)) pocket.setBlock(pos, updated, 50);
        }
    }

    /**
     * Opens one ring at the given radius: barriers above the floor become air, an air or barrier
     * floor becomes voidstone, and an empty ceiling cell gets a barrier.
     */
    private static void expandOneRing(ServerLevel pocket, int id, int radius) {
        int cx = CENTER_X, cz = CENTER_Z + id * ID_SPACING;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
            int x = cx + dx, z = cz + dz;
            for (int y = FLOOR_Y + 1; y < CEILING_Y; y++) {
                pos.set(x, y, z);
                if (pocket.getBlockState(pos).is(Blocks.BARRIER)) pocket.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            }
            pos.set(x, FLOOR_Y, z);
            BlockState floor = pocket.getBlockState(pos);
            if (floor.isAir() || floor.is(Blocks.BARRIER)) pocket.setBlock(pos, BlockRegistry.VOIDSTONE.get().defaultBlockState(), Block.UPDATE_ALL);
            pos.set(x, CEILING_Y, z);
            if (pocket.getBlockState(pos).isAir()) pocket.setBlock(pos, Blocks.BARRIER.defaultBlockState(), 2);
        }
        // The ring just outside is sealed with barriers where empty, so after each step the room
        // stays enclosed; the next step clears that seal again.
        int outer = radius + 1;
        for (int dx = -outer; dx <= outer; dx++) for (int dz = -outer; dz <= outer; dz++) {
            if (Math.max(Math.abs(dx), Math.abs(dz)) != outer) continue;
            for (int y = FLOOR_Y + 1; y < CEILING_Y; y++) {
                pos.set(cx + dx, y, cz + dz);
                if (pocket.getBlockState(pos).isAir()) pocket.setBlock(pos, Blocks.BARRIER.defaultBlockState(), 2);
            }
        }
    }

    /**
     * Sent to every player currently in the pocket level, not only those in room id.
     */
    public static void broadcast(ServerLevel pocket, int id, int active, int built) {
        for (ServerPlayer player : pocket.getServer().getPlayerList().getPlayers()) {
            if (player.serverLevel() == pocket) PacketDistributor.sendToPlayer(player, new PocketRoomSyncPayload(id, active, built));
        }
    }

    /**
     * Players are queued here and handled on the next server tick.
     */
    private static final Set<UUID> pendingEntryRepairs = new HashSet<>();

    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!enabled || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getTo().equals(PocketDimensionManager.POCKET_DIMENSION)) pendingEntryRepairs.add(player.getUUID());
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!enabled || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (isPocket(player.serverLevel())) pendingEntryRepairs.add(player.getUUID());
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (!pendingEntryRepairs.isEmpty()) {
            // Iterates over a copy so entries can be removed from the set inside the loop.
            for (UUID uuid : Set.copyOf(pendingEntryRepairs)) {
                pendingEntryRepairs.remove(uuid);
                ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                // Players who left the pocket or logged out before the tick are dropped without
                // repair.
                if (!enabled || player == null || !isPocket(player.serverLevel())) continue;
                int id = roomIdAt(player.blockPosition());
                if (id < 0) continue;
                PocketRoomSavedData saved = data(server);
                PocketRoomSavedData.Room room = saved.room(id);
                // A room with no record is saved at the base size so it still gets walls and a
                // roof.
                if (room == null) {
                    room = new PocketRoomSavedData.Room(BASE_RADIUS, BASE_RADIUS);
                    saved.update(id, BASE_RADIUS, BASE_RADIUS);
                }
                ServerLevel pocket = player.serverLevel();
                repairPhysicalBoundary(pocket, id, room.activeRadius());
                repairCeiling(pocket, id, room.builtRadius());
                broadcast(pocket, id, room.activeRadius(), room.builtRadius());
            }
        }

        // Every 80 server ticks, and only while someone is in the pocket level, all rooms are
        // rebroadcast.
        if (server.getTickCount() % 80 != 0) return;
        ServerLevel pocket = server.getLevel(PocketDimensionManager.POCKET_DIMENSION);
        if (pocket == null || pocket.players().isEmpty()) return;
        for (Map.Entry<Integer, PocketRoomSavedData.Room> entry : data(server).rooms().entrySet()) {
            // While disabled, the owned wall blocks are released and -1 is sent as the active
            // radius, which the client treats as no room.
            if (!enabled) {
                TemporaryBlockManager.restoreOwned(pocket, wallOwner(entry.getKey()), Integer.MAX_VALUE);
                broadcast(pocket, entry.getKey(), -1, entry.getValue().builtRadius());
            } else {
                broadcast(pocket, entry.getKey(), entry.getValue().activeRadius(), entry.getValue().builtRadius());
            }
        }
    }

    /**
     * Breaking, placing and right-clicking are all cancelled on a position that blocked reports as
     * wall or roof.
     */
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !blocked(level, event.getPos())) return;
        event.setCanceled(true);
    }

    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !blocked(level, event.getPos())) return;
        event.setCanceled(true);
    }

    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !blocked(level, event.getPos())) return;
        event.setCanceled(true);
    }

    public static void onPiston(PistonEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !enabled || !isPocket(level)) return;
        PistonStructureResolver resolver = event.getStructureHelper();
        // When resolve fails the piston cannot move anyway, so nothing needs checking.
        if (!resolver.resolve()) return;
        // Any wall block that would be pushed or destroyed cancels the whole piston move.
        for (BlockPos pos : resolver.getToPush()) if (blocked(level, pos)) { event.setCanceled(true); return; }
        for (BlockPos pos : resolver.getToDestroy()) if (blocked(level, pos)) { event.setCanceled(true); return; }
    }

    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !isPocket(level)) return;
        // Only protected positions are dropped from the explosion; the rest still break, and
        // blocked returns false while disabled.
        event.getAffectedBlocks().removeIf(pos -> blocked(level, pos));
    }
}
