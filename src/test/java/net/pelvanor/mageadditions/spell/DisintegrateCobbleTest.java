/*
 * Tests the disintegrate_cobble spell through Host. A caster at y 70 looks down on a square of
 * cobblestone at y 65. Each test casts, advances the server by ticks, and counts the cobble that
 * is left. The tests cover the chain's spread and ramping speed, refused targets, the limit on
 * running chains, and the caps per cast and per tick.
 */
package net.pelvanor.mageadditions.spell;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class DisintegrateCobbleTest {
    static final String SPELL = "mageadditions:disintegrate_cobble";
    static Host host;
    ServerLevel w;
    ServerPlayer p;

    @BeforeAll static void start(@TempDir Path dir) { host = Host.start(false, dir); }
    @BeforeEach void server() { host.startServer(); w = host.overworld(); p = host.join("Caster", w, 0.5, 70, 0.5); p.setXRot(90); }
    @AfterEach void stop() { host.stopServer(); }

    void set(Block b, int x, int y, int z) { w.setBlock(new BlockPos(x, y, z), b.defaultBlockState(), 3); }
    boolean is(Block b, int x, int y, int z) { return w.getBlockState(new BlockPos(x, y, z)).is(b); }
    /**
     * Works both ways. With fill it places b over the size-by-size square from x 0, z 0 at y 65
     * and returns 0. Otherwise it counts the cells that still hold b.
     */
    int slab(Block b, int size, boolean fill) {
        int n = 0;
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) if (fill) set(b, x, 65, z); else if (is(b, x, 65, z)) n++;
        return n;
    }
    String said() { return p.shownMessages.get(p.shownMessages.size() - 1).getString(); }

    @Test void castAtCobbleRemovesAllConnectedCobbleAtARampingRate() {
        // The 10-by-10 slab holds 100 blocks. (10,64,10) only touches (9,65,9) at a corner, and
        // (11,63,11) only touches that one. The stone and the cobble at x 12 are not connected.
        slab(Blocks.COBBLESTONE, 10, true);
        set(Blocks.COBBLESTONE, 10, 64, 10); set(Blocks.COBBLESTONE, 11, 63, 11); // diagonal links
        set(Blocks.STONE, 10, 65, 5); set(Blocks.COBBLESTONE, 12, 65, 0);
        assertTrue(host.cast(p, SPELL, 1));
        host.tick(10);
        // 5 of 100 blocks gone after 10 ticks is 0.5 a tick.
        assertEquals(95, slab(Blocks.COBBLESTONE, 10, false)); // 0.5 a tick at first
        host.tick(20);
        // At a steady 0.5 a tick, 85 would be left after 30 ticks. Fewer than 75 left shows the
        // rate grows.
        assertTrue(slab(Blocks.COBBLESTONE, 10, false) < 75); // faster than 0.5 a tick later
        host.tick(40);
        assertEquals(0, slab(Blocks.COBBLESTONE, 10, false));
        assertFalse(is(Blocks.COBBLESTONE, 10, 64, 10) || is(Blocks.COBBLESTONE, 11, 63, 11));
        assertTrue(is(Blocks.STONE, 10, 65, 5) && is(Blocks.COBBLESTONE, 12, 65, 0));
    }

    @Test void refusedCastsLeaveTheBlocks() {
        set(Blocks.STONE, 0, 65, 0);
        assertFalse(host.cast(p, SPELL, 1));
        assertEquals("message.mageadditions.disintegrate_cobble.target", said());
        set(Blocks.AIR, 0, 65, 0); set(Blocks.COBBLESTONE, 0, 62, 0); // 9.6 blocks below the eyes
        // The block is too far below the eyes, so the cast is refused.
        assertFalse(host.cast(p, SPELL, 1));
        set(Blocks.COBBLESTONE, 0, 65, 0);
        p.setGameMode(GameType.ADVENTURE);
        assertTrue(host.cast(p, SPELL, 1)); // no chain starts, or the 16th cast below would be busy
        p.setGameMode(GameType.SURVIVAL);
        // Sixteen casts are accepted while their chains are still running. The next cast still
        // returns true but reports busy.
        for (int i = 0; i < 16; i++) assertTrue(host.cast(p, SPELL, 1));
        assertFalse(said().endsWith("busy"));
        assertTrue(host.cast(p, SPELL, 1));
        assertEquals("message.mageadditions.disintegrate_cobble.busy", said());
        host.leave(p);
        // No block is gone after the caster leaves, so the chains ended with the player.
        host.tick(10);
        assertTrue(is(Blocks.COBBLESTONE, 0, 65, 0) && is(Blocks.COBBLESTONE, 0, 62, 0));
    }

    @Test void oneCastStopsAt100000BlocksAnd192ATick() {
        // 317 squared is 100489, just over the 100000 limit.
        int size = 317; // 100489 blocks
        slab(Blocks.COBBLESTONE, size, true);
        assertTrue(host.cast(p, SPELL, 1));
        host.tick(150);
        int before = slab(Blocks.COBBLESTONE, size, false);
        host.tick(1);
        // After 150 ticks the rate has reached its cap, so one tick removes exactly 192.
        assertEquals(192, before - slab(Blocks.COBBLESTONE, size, false));
        host.tick(600);
        // 600 more ticks at 192 could remove 115200 blocks, so only the per-cast limit leaves 489
        // blocks standing.
        assertEquals(size * size - 100_000, slab(Blocks.COBBLESTONE, size, false));
    }
}
