/*
 * Turns Frostwave casts into temporary ice floors on the server and supplies the friction and
 * air-steering rules for that ice on either side. createIceFloor places ice through
 * TemporaryBlockManager with a fresh cast id as owner, records the cast in ACTIVE_CASTS and sends
 * its physics to the level's players. onServerTick resends live casts every 60 ticks, restores
 * expired casts in batches and sweeps orphaned ice every 20 ticks. onServerStopping restores what
 * it can before clearing the map. The per-position query methods read the static config on the
 * server and FrostwaveClientPhysicsState on the client.
 */
package net.pelvanor.mageadditions.rework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.pelvanor.mageadditions.config.FrostwaveConfig;
import net.pelvanor.mageadditions.network.payload.FrostwavePhysicsPayload;
import net.pelvanor.mageadditions.registry.ModBlocks;
import net.pelvanor.mageadditions.server.temporaryblock.TemporaryBlockManager;
import net.pelvanor.mageadditions.server.temporaryblock.TemporaryBlockRecord;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Optional Frostwave world mutation and protected movement policy.
 *
 * <p>In self-centered mode the wave uses the caster position. In look mode a ray trace chooses its
 * hit point from the caster eye and look vector. The resulting center also moves the native freeze
 * area, so ice and interaction stay in the same place.</p>
 *
 * <p>Every replacement is tracked by its cast. Movement state is synchronized to clients; expired ice
 * is restored in batches each tick, orphaned ice is swept periodically, and remaining ice is restored
 * when the server stops.</p>
 */
public final class FrostwaveRework {
    /**
     * Length in blocks of the look-mode ray from the caster's eye; a miss puts the center at its
     * far end.
     */
    private static final double LOOK_DISTANCE = 24.0d;
    /**
     * Each ice column is searched from 3 blocks above to 7 below the origin's Y.
     */
    private static final int FLOOR_SEARCH_UP = 3;
    private static final int FLOOR_SEARCH_DOWN = 7;
    /**
     * Cap on blocks restored per expired cast in one server tick, which spreads large restores
     * over several ticks.
     */
    private static final int RESTORES_PER_TICK = 256;
    /**
     * Keyed by cast id, which is also the owner id stored in each temporary block record; the map
     * is static, in memory, and cleared when the server stops.
     */
    private static final Map<UUID, ActiveCast> ACTIVE_CASTS = new HashMap<>();

    private FrostwaveRework() {
    }

    private enum CastMode {
        SELF("self"), LOOK("look");
        final String id;
        CastMode(String id) { this.id = id; }
        static CastMode parse(String raw) {
            return raw != null && raw.trim().equalsIgnoreCase("look") ? LOOK : SELF;
        }
    }

    /**
     * restoring marks a cast whose last batch left blocks behind; endGameTime is an absolute game
     * time in the cast's dimension.
     */
    private record ActiveCast(UUID id, UUID casterId, BlockPos origin, float radius, ResourceKey<Level> dimension,
                              long endGameTime, boolean restoring) {
    }

    /**
     * These initial values act as the settings until reload first runs.
     */
    private static volatile boolean enabled = true;
    private static volatile CastMode castMode = CastMode.SELF;
    private static volatile float iceFriction = 1.05f;
    private static volatile boolean casterImmune = true;
    private static volatile boolean reduceAirSteering = true;
    private static volatile float airSteeringStrength = 0.25f;
    private static volatile int airSteeringTicks = 8;
    private static volatile boolean boatProtection = true;

    public static void reload(FrostwaveConfig config) {
        final FrostwaveConfig safe = config == null ? new FrostwaveConfig() : config;
        enabled = safe.enabled;
        castMode = CastMode.parse(safe.cast_mode);
        // Non-finite friction takes 1.05 and any other value is clamped into 0.98..1.09, e.g. 1.2
        // becomes 1.09; air strength and ticks are clamped the same way into 0.05..1 and 0..30.
        iceFriction = Float.isFinite(safe.ice_friction) ? Math.max(0.98f, Math.min(1.09f, safe.ice_friction)) : 1.05f;
        casterImmune = safe.caster_immune;
        reduceAirSteering = safe.reduce_air_steering;
        airSteeringStrength = Float.isFinite(safe.air_steering_strength)
                ? Math.max(0.05f, Math.min(1.0f, safe.air_steering_strength)) : 0.25f;
        airSteeringTicks = Math.max(0, Math.min(30, safe.air_steering_ticks));
        boatProtection = safe.boat_protection;
    }

    /**
     * Not gated by enabled, unlike reduceAirSteering and boatProtection.
     */
    public static float iceFriction() { return iceFriction; }

    public static boolean reduceAirSteering() { return enabled && reduceAirSteering; }

    public static float airSteeringStrength() { return airSteeringStrength; }

    public static int airSteeringTicks() { return airSteeringTicks; }

    public static boolean boatProtection() { return enabled && boatProtection; }

    public static boolean casterImmune(Player player, BlockPos below) {
        if (player.level().isClientSide) return FrostwaveClientPhysicsState.casterImmune(player, below);
        if (!enabled || !casterImmune) return false;
        if (player.level() instanceof ServerLevel serverLevel) {
            // The record at the block below is found by dimension id string and position. Its
            // owner id is the cast id, so the player is immune only on ice from a still-active
            // cast of their own in this dimension.
            return TemporaryBlockManager.data(serverLevel.getServer()).get(serverLevel.dimension().location().toString(), below)
                    .map(record -> {
                        final ActiveCast cast = ACTIVE_CASTS.get(record.ownerId());
                        return cast != null && cast.casterId().equals(player.getUUID())
                                && cast.dimension().equals(serverLevel.dimension());
                    }).orElse(false);
        }
        // Reached only for a level that is neither client-side nor a ServerLevel.
        return FrostwaveClientPhysicsState.casterImmune(player, below);
    }

    public static float effectiveFriction(Entity entity, BlockPos below) {
        // An immune caster gets 0.6, Minecraft's default block friction, so their own ice behaves
        // like ordinary ground.
        if (entity instanceof Player player && casterImmune(player, below)) return 0.6f;
        return entity.level().isClientSide
                ? FrostwaveClientPhysicsState.friction(below) : iceFriction();
    }

    public static float airStrengthAt(Player player, BlockPos below) {
        return player.level().isClientSide
                ? FrostwaveClientPhysicsState.airStrength(below) : airSteeringStrength();
    }

    public static int airTicksAt(Player player, BlockPos below) {
        return player.level().isClientSide ? FrostwaveClientPhysicsState.airTicks(below) : airSteeringTicks();
    }

    public static boolean reduceAirAt(Player player, BlockPos below) {
        return player.level().isClientSide ? FrostwaveClientPhysicsState.reduceAir(below) : reduceAirSteering();
    }

    public static boolean protectBoatsAt(Entity boat, BlockPos below) {
        return boat.level().isClientSide
                ? FrostwaveClientPhysicsState.boatProtection(below) : boatProtection();
    }

    public static boolean enabled() { return enabled; }

    public static boolean castsAtLookPoint() {
        return enabled && castMode == CastMode.LOOK;
    }

    public static Vec3 center(Level level, LivingEntity caster) {
        // Self mode uses the caster's position, and a null caster gives the world origin.
        if (!castsAtLookPoint() || caster == null) {
            return caster == null ? Vec3.ZERO : caster.position();
        }
        final Vec3 eye = caster.getEyePosition();
        final Vec3 end = eye.add(caster.getLookAngle().normalize().scale(LOOK_DISTANCE));
        // Only block collision shapes stop the ray and fluids are ignored, so a look across water
        // reaches the bed below or the ray's end.
        final BlockHitResult hit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
    }

    public static AABB centeredBox(Level level, LivingEntity caster, AABB nativeBox) {
        if (!castsAtLookPoint()) return nativeBox;
        final Vec3 center = center(level, caster);
        final Vec3 casterPos = caster.position();
        // Shifts the native box by the offset from caster to center and keeps its size, e.g. a
        // center 10 blocks along +X moves the box 10 blocks along +X.
        return nativeBox.move(center.x - casterPos.x, center.y - casterPos.y, center.z - casterPos.z);
    }

    public static double distanceToCenterSqr(Level level, LivingEntity caster, LivingEntity target) {
        return target.position().distanceToSqr(center(level, caster));
    }

    public static void createIceFloor(ServerLevel level, LivingEntity caster, float radius, int durationTicks) {
        if (!enabled || radius <= 0.0f || durationTicks <= 0) return;
        final Vec3 center = center(level, caster);
        final BlockPos origin = BlockPos.containing(center);
        final int blockRadius = (int) Math.ceil(radius);
        final double radiusSqr = radius * radius;
        final UUID castId = UUID.randomUUID();
        int replaced = 0;
        for (int dx = -blockRadius; dx <= blockRadius; dx++) {
            for (int dz = -blockRadius; dz <= blockRadius; dz++) {
                final double sampleX = dx + 0.5;
                final double sampleZ = dz + 0.5;
                // Each column is tested at its offset plus half a block. With radius 2 this
                // accepts dx or dz from -2 to 1 and rejects corners such as (-2, -2), where 2.25 +
                // 2.25 = 4.5 > 4.
                if (sampleX * sampleX + sampleZ * sampleZ > radiusSqr) continue;
                final BlockPos floor = findFloor(level, origin.getX() + dx, origin.getY(), origin.getZ() + dz);
                if (floor != null && TemporaryBlockManager.replace(level, floor, castId,
                        ModBlocks.FROSTWAVE_ICE.get().defaultBlockState())) {
                    replaced++;
                }
            }
        }
        // A cast that replaced no blocks is never tracked or synced.
        if (replaced > 0) {
            ACTIVE_CASTS.put(castId, new ActiveCast(castId, caster.getUUID(), origin, radius, level.dimension(),
                    level.getGameTime() + Math.max(1, durationTicks), false));
            syncPhysics(level, ACTIVE_CASTS.get(castId));
        }
    }

    private static void syncPhysics(ServerLevel level, ActiveCast cast) {
        // Remaining ticks are clamped into 0..Integer.MAX_VALUE; a count of zero makes clients
        // drop the area.
        final int remaining = (int) Math.max(0L, Math.min(Integer.MAX_VALUE,
                cast.endGameTime() - level.getGameTime()));
        // The raw config fields are sent, not the enabled-gated getters.
        final FrostwavePhysicsPayload packet = new FrostwavePhysicsPayload(cast.id(), cast.casterId(),
                cast.origin(), cast.radius(), remaining, iceFriction, casterImmune,
                reduceAirSteering, airSteeringStrength, airSteeringTicks, boatProtection);
        for (ServerPlayer player : level.players()) {
            PacketDistributor.sendToPlayer(player, packet);
        }
    }

    private static BlockPos findFloor(ServerLevel level, int x, int centerY, int z) {
        // The top of the search stays two blocks below the build limit, so the block above any
        // floor lies inside the world.
        final int maxY = Math.min(level.getMaxBuildHeight() - 2, centerY + FLOOR_SEARCH_UP);
        final int minY = Math.max(level.getMinBuildHeight(), centerY - FLOOR_SEARCH_DOWN);
        BlockPos best = null;
        int bestSurfaceDistance = Integer.MAX_VALUE;
        for (int y = maxY; y >= minY; y--) {
            final BlockPos floor = new BlockPos(x, y, z);
            // Positions in unloaded chunks are skipped, not loaded.
            if (!level.hasChunkAt(floor)) continue;
            final BlockState state = level.getBlockState(floor);
            if (state.isAir() || !state.isFaceSturdy(level, floor, Direction.UP)) continue;
            final BlockPos above = floor.above();
            final BlockState aboveState = level.getBlockState(above);
            if (!aboveState.getCollisionShape(level, above).isEmpty()) continue;
            // Distance runs from the standing surface, one block above the floor, to the center Y.
            // Scanning top-down with a strict less-than keeps the higher floor on ties, e.g. with
            // center Y 64, floors at 62 and 64 both score 1 and 64 wins.
            final int surfaceDistance = Math.abs(y + 1 - centerY);
            if (surfaceDistance < bestSurfaceDistance) {
                bestSurfaceDistance = surfaceDistance;
                best = floor;
            }
        }
        return best;
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        final MinecraftServer server = event.getServer();
        // Iterates over a copy because entries are replaced or removed inside the loop.
        for (ActiveCast cast : new ArrayList<>(ACTIVE_CASTS.values())) {
            final ServerLevel level = server.getLevel(cast.dimension());
            // A cast whose level is not loaded is left as it is until that level is.
            if (level == null) continue;
            if (cast.restoring() || level.getGameTime() >= cast.endGameTime()) {
                final TemporaryBlockManager.RestoreBatch batch =
                        TemporaryBlockManager.restoreOwned(level, cast.id(), RESTORES_PER_TICK);
                // Blocks left over keep the cast in the map, flagged as restoring; once none
                // remain it is dropped.
                if (batch.remaining()) {
                    ACTIVE_CASTS.put(cast.id(), new ActiveCast(cast.id(), cast.casterId(), cast.origin(),
                            cast.radius(), cast.dimension(), cast.endGameTime(), true));
                } else {
                    ACTIVE_CASTS.remove(cast.id());
                }
            } else if (server.getTickCount() % 60 == 0) {
                syncPhysics(level, cast);
            }
        }
        if (server.getTickCount() % 20 == 0) restoreOrphanedIce(server, 512);
    }

    private static void restoreOrphanedIce(MinecraftServer server, int maxPerSweep) {
        int restoredOrProcessed = 0;
        for (TemporaryBlockRecord record : TemporaryBlockManager.data(server).all()) {
            if (restoredOrProcessed >= Math.max(1, maxPerSweep)) break;
            // Only Frostwave ice whose owner is not an active cast counts as orphaned.
            if (!record.temporaryState().is(ModBlocks.FROSTWAVE_ICE.get())
                    || ACTIVE_CASTS.containsKey(record.ownerId())) {
                continue;
            }
            final ServerLevel level = findLevel(server, record.dimension());
            if (level == null) continue;
            final TemporaryBlockManager.RestoreResult result =
                    TemporaryBlockManager.restore(level, record.pos(), record.ownerId());
            // Restores that met an unloaded chunk or failed do not use up the sweep budget, so
            // they are tried again on a later sweep.
            if (result != TemporaryBlockManager.RestoreResult.CHUNK_UNLOADED
                    && result != TemporaryBlockManager.RestoreResult.FAILED) {
                restoredOrProcessed++;
            }
        }
    }

    /**
     * Compares against the dimension id string stored in each record, the same form casterImmune
     * uses for lookups.
     */
    private static ServerLevel findLevel(MinecraftServer server, String dimensionId) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(dimensionId)) {
                return level;
            }
        }
        return null;
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        final MinecraftServer server = event.getServer();
        for (ActiveCast cast : new ArrayList<>(ACTIVE_CASTS.values())) {
            final ServerLevel level = server.getLevel(cast.dimension());
            if (level == null) continue;
            int guard = 0;
            // Batches of 4096 repeat while the cast still owns blocks, for at most 256 rounds, and
            // stop early when a batch reports nothing left or processed nothing.
            while (TemporaryBlockManager.hasOwner(server, cast.id()) && guard++ < 256) {
                final TemporaryBlockManager.RestoreBatch batch =
                        TemporaryBlockManager.restoreOwned(level, cast.id(), 4096);
                if (!batch.remaining() || batch.processed() == 0) break;
            }
        }
        // Casts whose level was missing are cleared as well, without being restored here.
        ACTIVE_CASTS.clear();
    }

    public static String castModeId() { return castMode.id; }
}
