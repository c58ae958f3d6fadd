/*
 * Indexes loaded hex block entities by position within each server level. HexBlockEntity lifecycle
 * hooks keep the index current, and it is cleared when the server stops. blocks checks this index
 * when a player casts. It returns true as soon as one still-present hex block within the
 * configured radius refuses the spell for that caster.
 */
package net.pelvanor.mageadditions.server.hex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.pelvanor.mageadditions.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/** Tracks loaded Hex Block entities per level. */
public final class HexBlockManager {
    /**
     * Keyed by level instance identity, so each loaded ServerLevel has its own position map.
     */
    private static final Map<ServerLevel, Map<BlockPos, HexBlockEntity>> LOADED = new IdentityHashMap<>();

    private HexBlockManager() {}

    static void register(ServerLevel level, HexBlockEntity entity) {
        // The position is copied as an immutable key so later changes to a mutable BlockPos cannot
        // corrupt the map.
        LOADED.computeIfAbsent(level, ignored -> new HashMap<>()).put(entity.getBlockPos().immutable(), entity);
    }

    static void unregister(ServerLevel level, HexBlockEntity entity) {
        Map<BlockPos, HexBlockEntity> levelBlocks = LOADED.get(level);
        if (levelBlocks != null) {
            // Two-argument remove drops the entry only if it still maps to this entity, so a newer
            // entity registered at the same position is kept.
            levelBlocks.remove(entity.getBlockPos(), entity);
            if (levelBlocks.isEmpty()) {
                // Empty per-level maps are removed so the outer map holds only levels that have
                // hex blocks.
                LOADED.remove(level);
            }
        }
    }

    public static void clear() {
        LOADED.clear();
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        clear();
    }

    /** True only for matching, loaded blocks near the caster while the hex system is enabled. */
    public static boolean blocks(ServerPlayer caster, ResourceLocation spell) {
        if (!CastTimeOverrides.serverAdditionsEnabled() || !HexConfig.enabled()) {
            return false;
        }

        ServerLevel level = caster.serverLevel();
        Map<BlockPos, HexBlockEntity> levelBlocks = LOADED.get(level);
        if (levelBlocks == null || levelBlocks.isEmpty()) {
            return false;
        }

        // Compared squared to avoid a square root, for example a radius of 8 gives 64.
        double radiusSquared = (double) HexConfig.radius() * HexConfig.radius();
        // Iterates over a copy so registration changes during the scan cannot disturb the loop.
        for (HexBlockEntity hex : new ArrayList<>(levelBlocks.values())) {
            BlockPos pos = hex.getBlockPos();
            // Skips entries that were removed, sit in unloaded chunks, or whose block has been
            // replaced by another block.
            if (hex.isRemoved() || !level.hasChunkAt(pos) || !level.getBlockState(pos).is(ModBlocks.HEX_BLOCK.get())) {
                continue;
            }
            // Distance is measured to the block centre, so a block at (0, 64, 0) is measured from
            // (0.5, 64.5, 0.5).
            if (caster.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= radiusSquared
                    && hex.blocks(caster, spell)) {
                return true;
            }
        }
        return false;
    }
}
