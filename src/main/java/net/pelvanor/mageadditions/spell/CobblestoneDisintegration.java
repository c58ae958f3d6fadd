/*
 * Removes a connected body of cobblestone over many server ticks instead of at once. begin
 * validates the target and queues one Chain per cast, with at most sixteen per server. Each server
 * tick then visits the chains round-robin; each chain takes one breadth-first step per visit while
 * it has work credit, and all chains share a budget of 192 steps per tick. A chain spreads to all
 * 26 surrounding positions, diagonals included, breaks each cobblestone through the block-break
 * event as its caster, and ends when its queue empties or the caster is gone.
 */
package net.pelvanor.mageadditions.spell;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Disperses all connected cobblestone through a bounded, fixed-step flood
 * so large clusters never recurse.
 */
public final class CobblestoneDisintegration {
    /**
     * Caps the positions a chain ever queues, not the blocks it removes.
     */
    public static final int MAX_BLOCKS_PER_CAST = 100_000;
    /**
     * Shared by all chains on a server each tick, and also the ceiling of one chain's stored
     * credit.
     */
    public static final int MAX_BLOCKS_PER_TICK = 192;

    private static final double START_BLOCKS_PER_TICK = 0.5D;
    /**
     * 140 ticks, seven seconds at 20 ticks per second, to reach full speed.
     */
    private static final int RAMP_UP_TICKS = 20 * 7;
    private static final int MAX_ACTIVE_CHAINS = 16;
    /**
     * Looping dx, dy and dz over these gives 27 offsets; skipping 0,0,0 leaves 26 neighbours.
     */
    private static final int[] STEP = {-1, 0, 1};
    private static final Map<MinecraftServer, ArrayDeque<Chain>> ACTIVE
            = new HashMap<>();

    private CobblestoneDisintegration() {
    }

    public static void begin(ServerLevel level, ServerPlayer caster,
                             BlockPos origin) {
        // Spectators, game modes that restrict block placing, a non-cobblestone origin, or an
        // origin outside the world border start nothing, with no message.
        if (!level.getBlockState(origin).is(Blocks.COBBLESTONE)
                || caster.isSpectator()
                || caster.gameMode.getGameModeForPlayer().isBlockPlacingRestricted()
                || !level.getWorldBorder().isWithinBounds(origin)) {
            return;
        }

        ArrayDeque<Chain> chains = ACTIVE.computeIfAbsent(
                level.getServer(), k -> new ArrayDeque<>());
        // With sixteen chains already running, the caster is told the spell is busy and nothing is
        // queued.
        if (chains.size() >= MAX_ACTIVE_CHAINS) {
            caster.displayClientMessage(Component.translatable(
                    "message.mageadditions.disintegrate_cobble.busy"), true);
            return;
        }

        Chain chain = new Chain(level, caster.getUUID(), origin);
        chains.add(chain);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ArrayDeque<Chain> chains = ACTIVE.get(server);
        if (chains == null || chains.isEmpty()) return;

        int remainingBudget = MAX_BLOCKS_PER_TICK;
        int idleChains = 0;
        int tick = server.getTickCount();
        // Stops when the budget is spent, when no chains remain, or when a whole pass over the
        // queue made no progress, as tracked by idleChains.
        while (remainingBudget > 0 && !chains.isEmpty()
                && idleChains < chains.size()) {
            Chain chain = chains.pollFirst();
            boolean processed = chain.hasWorkCredit(tick)
                    && chain.processOne(server);
            // Skipped positions also return true, so they cost credit and budget like a removed
            // block.
            if (processed) {
                chain.spendWorkCredit();
                remainingBudget--;
            }
            // A finished chain is not re-queued; resetting idleChains restarts the no-progress
            // pass for the smaller queue.
            if (chain.finished()) {
                idleChains = 0;
                continue;
            }
            chains.addLast(chain);
            idleChains = processed ? 0 : idleChains + 1;
        }
        if (chains.isEmpty()) ACTIVE.remove(server);
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE.remove(event.getServer());
    }

    private static final class Chain {
        private final ServerLevel level;
        private final UUID casterId;
        private final ArrayDeque<BlockPos> pending = new ArrayDeque<>();
        private final Set<Long> visited = new HashSet<>();
        private final int startTick;
        private int lastCreditTick;
        private double workCredit;
        private int removed;

        private Chain(ServerLevel level, UUID casterId, BlockPos start) {
            this.level = level;
            this.casterId = casterId;
            this.startTick = level.getServer().getTickCount();
            this.lastCreditTick = this.startTick;
            enqueue(start);
        }

        /**
         * Adds credit at most once per tick along a cubic ramp from 0.5 to 192 per tick. At 70
         * ticks in, the fraction is 0.5 and eased is 0.125, so the rate is 0.5 + 191.5 × 0.125 ≈
         * 24.4. The creating tick adds nothing, so the first step waits about two ticks for the
         * credit to reach 1.
         */
        private boolean hasWorkCredit(int tick) {
            if (tick != lastCreditTick) {
                lastCreditTick = tick;
                double fraction = Math.min(1D,
                        Math.max(0D, (tick - startTick) / (double) RAMP_UP_TICKS));
                double eased = fraction * fraction * fraction;
                double rate = START_BLOCKS_PER_TICK
                        + (MAX_BLOCKS_PER_TICK - START_BLOCKS_PER_TICK) * eased;
                workCredit = Math.min(MAX_BLOCKS_PER_TICK,
                        workCredit + rate);
            }
            return workCredit >= 1D;
        }

        private void spendWorkCredit() {
            workCredit -= 1D;
        }

        private boolean finished() {
            return pending.isEmpty();
        }

        private boolean processOne(MinecraftServer server) {
            if (pending.isEmpty()) return false;

            ServerPlayer caster = server.getPlayerList().getPlayer(casterId);
            if (caster == null || caster.serverLevel() != level) {
                // Without the caster online in this level there is nobody to
                // attribute block breaks to. Finish the cast without mutating the world.
                pending.clear();
                return false;
            }

            BlockPos pos = pending.poll();
            // Unloaded or out-of-border positions are dropped but stay visited, so they are never
            // retried.
            if (!level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)
                    || !level.getWorldBorder().isWithinBounds(pos)) {
                return true;
            }

            BlockState state = level.getBlockState(pos);
            if (!state.is(Blocks.COBBLESTONE)) return true;

            // Fire the break event so permission and area-protection mods
            // can veto each block.
            if (CommonHooks.fireBlockBreak(level,
                    caster.gameMode.getGameModeForPlayer(), caster, pos, state)
                    .isCanceled()) {
                return true;
            }

            // UPDATE_ALL updates neighbours and notifies clients.
            if (!level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL)) return true;
            // Counts only blocks actually turned to air; a failed setBlock returns before this.
            removed++;
            // Particles appear on the 1st, 13th, 25th removal and so on, one block in twelve.
            if (removed % 12 == 1) {
                level.sendParticles(ParticleTypes.POOF,
                        pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                        2, 0.25D, 0.25D, 0.25D, 0.015D);
            }

            // Once the cap is reached nothing more is queued, but positions already pending are
            // still processed.
            if (visited.size() >= MAX_BLOCKS_PER_CAST) return true;
            for (int dx : STEP) for (int dy : STEP) for (int dz : STEP) {
                if (dx == 0 && dy == 0 && dz == 0) continue;
                BlockPos neighbour = pos.offset(dx, dy, dz);
                if (visited.contains(neighbour.asLong())) continue;
                if (visited.size() >= MAX_BLOCKS_PER_CAST) break;
                if (!level.getChunkSource().hasChunk(
                        neighbour.getX() >> 4, neighbour.getZ() >> 4)
                        || !level.getWorldBorder().isWithinBounds(neighbour)) continue;
                if (!level.getBlockState(neighbour).is(Blocks.COBBLESTONE)) continue;
                enqueue(neighbour);
            }
            return true;
        }

        private void enqueue(BlockPos pos) {
            // Positions are marked visited when queued, not when broken, so each is queued at most
            // once; the stored copy is immutable, so a mutable position passed in cannot change
            // the queue later.
            if (visited.add(pos.asLong())) pending.addLast(pos.immutable());
        }
    }
}
