package net.pelvanor.mageadditions.server.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.pelvanor.mageadditions.item.DomainRelicItem;
import net.pelvanor.mageadditions.server.temporaryblock.TemporaryBlockManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** One open domain per player: a barrier shell around where it was opened, removed on collapse. */
public final class DomainManager {
    /**
     * Caps how many shell blocks one collapsing domain puts back per server tick, so a large shell
     * comes down over several ticks.
     */
    private static final int RESTORES_PER_TICK = 256;
    /** blockOwner is the per-domain id the shell's temporary blocks are recorded under. */
    private record Domain(UUID blockOwner, ResourceKey<Level> dimension, BlockPos center, int radius, DomainShape shape, boolean collapsing) {}
    /**
     * Keyed by player UUID, so opening again replaces a player's entry. Only held in memory; the
     * shell blocks themselves are persisted by TemporaryBlockManager.
     */
    private static final Map<UUID, Domain> DOMAINS = new HashMap<>();

    private DomainManager() {}

    public static boolean hasDomain(ServerPlayer player) { return DOMAINS.containsKey(player.getUUID()); }

    public static void open(ServerPlayer player, int spellLevel, DomainShape shape) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        // Spell level 2 gives radius 5, so the shell spans -5 to 5 on each axis.
        int radius = 3 + spellLevel;
        // A fresh owner id per domain keeps a later domain's blocks apart from this one's.
        Domain domain = new Domain(UUID.randomUUID(), level.dimension(), center, radius, shape, false);
        DOMAINS.put(player.getUUID(), domain);
        for (int dx = -radius; dx <= radius; dx++) for (int dy = -radius; dy <= radius; dy++) for (int dz = -radius; dz <= radius; dz++) {
            // A one-block shell: blocks inside the shape with a face neighbour outside it, so the
            // shell has no gaps.
            if (!inside(shape, radius, dx, dy, dz) || (inside(shape, radius, dx + 1, dy, dz) && inside(shape, radius, dx - 1, dy, dz)
                    && inside(shape, radius, dx, dy + 1, dz) && inside(shape, radius, dx, dy - 1, dz)
                    && inside(shape, radius, dx, dy, dz + 1) && inside(shape, radius, dx, dy, dz - 1))) continue;
            BlockPos pos = center.offset(dx, dy, dz);
            // Only air becomes barrier, so nothing the world holds is covered over.
            if (level.hasChunkAt(pos) && level.getBlockState(pos).isAir()) {
                TemporaryBlockManager.replace(level, pos, domain.blockOwner(), Blocks.BARRIER.defaultBlockState());
            }
        }
    }

    /**
     * CUBE uses the largest axis distance, SPHERE the squared distance. With radius 5, (3, 4, 0)
     * is inside the sphere since 9 + 16 = 25, and (5, 5, 5) is inside only the cube.
     */
    private static boolean inside(DomainShape shape, int radius, int dx, int dy, int dz) {
        return shape == DomainShape.CUBE ? Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))) <= radius
                : dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /**
     * Only marks the domain as collapsing; later ticks take the blocks down. Returns false when
     * the stack is not a relic, the player has no domain, or it is already closing.
     */
    public static boolean beginOwnedDomainCollapseCast(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        Domain domain = DOMAINS.get(player.getUUID());
        if (!(stack.getItem() instanceof DomainRelicItem) || domain == null || domain.collapsing()) return false;
        DOMAINS.put(player.getUUID(), new Domain(domain.blockOwner(), domain.dimension(), domain.center(), domain.radius(), domain.shape(), true));
        return true;
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Iterates a copy so entries can be removed inside the loop.
        for (Map.Entry<UUID, Domain> entry : new ArrayList<>(DOMAINS.entrySet())) {
            Domain domain = entry.getValue();
            if (!domain.collapsing()) continue;
            ServerLevel level = server.getLevel(domain.dimension());
            // A dimension that is not loaded leaves the domain waiting for a later tick.
            if (level == null) continue;
            // The domain is forgotten once none of its blocks are left to restore.
            if (!TemporaryBlockManager.restoreOwned(level, domain.blockOwner(), RESTORES_PER_TICK).remaining()) {
                DOMAINS.remove(entry.getKey());
            }
        }
    }

    /**
     * On stop every domain, closing or not, comes down at once, and all are forgotten.
     */
    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        for (Domain domain : DOMAINS.values()) {
            ServerLevel level = server.getLevel(domain.dimension());
            if (level == null) continue;
            // Loads the chunks the shell stands in, so a part in an unloaded chunk is taken down too.
            TemporaryBlockManager.data(server).all().stream().filter(record -> record.ownerId().equals(domain.blockOwner()))
                    .forEach(record -> level.getChunkAt(record.pos()));
            // Integer.MAX_VALUE lifts the batch limit, so every record is handled in this one
            // call.
            TemporaryBlockManager.restoreOwned(level, domain.blockOwner(), Integer.MAX_VALUE);
        }
        DOMAINS.clear();
    }
}
