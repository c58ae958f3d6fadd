/*
 * Checks domain relics, the temporary block store and loot handling on one server that Host starts
 * once for all three tests, each working at its own coordinates. The first test opens, reshapes
 * and collapses domains and counts the barrier shell, including a shutdown while a chunk is
 * unloaded. The second takes TemporaryBlockManager through each restore outcome and a restart. The
 * third rolls loot tables with an added loot modifier and saved config values.
 */
package net.pelvanor.mageadditions;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.pelvanor.mageadditions.server.temporaryblock.TemporaryBlockManager.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.*;

import io.redspace.ironsspellbooks.registries.ItemRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.*;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.*;
import net.minecraft.world.level.storage.loot.parameters.*;
import net.neoforged.neoforge.common.CommonHooks;
import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.pelvanor.mageadditions.item.DomainRelicItem;
import net.pelvanor.mageadditions.registry.ModItems;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class DomainRelicLootTest {
    @TempDir static Path config;
    static Host host;
    /**
     * Block states are compared with ==, which holds because a block's default state is a single
     * shared instance.
     */
    static final BlockState STONE = Blocks.STONE.defaultBlockState(), BARRIER = Blocks.BARRIER.defaultBlockState();

    @BeforeAll static void start() { host = Host.start(false, config); host.startServer(); }

    static ItemStack relic(int level) { return ((DomainRelicItem) ModItems.DOMAIN_RELIC.get()).createStack(level); }
    /**
     * Returns the text of the last message shown to the player, or an empty string if none was
     * shown.
     */
    static String said(ServerPlayer p) { return p.shownMessages.isEmpty() ? "" : p.shownMessages.get(p.shownMessages.size() - 1).getString(); }
    static boolean barrier(ServerLevel l, BlockPos p) { return l.getBlockState(p) == BARRIER; }
    /**
     * Counts barriers in a 13-block cube around c; with radius 3 + level this covers any shell up
     * to radius 6, that is relic level 3.
     */
    static int shell(ServerLevel l, BlockPos c) {
        int n = 0;
        for (int x = -6; x <= 6; x++) for (int y = -6; y <= 6; y++) for (int z = -6; z <= 6; z++) if (barrier(l, c.offset(x, y, z))) n++;
        return n;
    }

    @Test
    void aRelicRaisesABarrierShellOverAirFlipsShapeAndClosesItOverTicksOrOnStop() {
        ServerLevel level = host.overworld();
        ServerPlayer a = host.join("A", level, 0.5, 64, 0.5), b = host.join("B", level, 100.5, 64, 0.5);
        BlockPos c = a.blockPosition(), cb = b.blockPosition();
        level.setBlock(c.offset(5, 0, 0), STONE, 3);
        a.setItemInHand(MAIN_HAND, relic(2));
        a.setShiftKeyDown(true);
        // Using the relic while sneaking only switches its shape, here to CUBE, so no barrier
        // appears.
        host.use(a, MAIN_HAND);
        assertEquals("Domain Shape: CUBE", said(a));
        assertEquals(0, shell(level, c));
        a.setShiftKeyDown(false);
        host.use(a, MAIN_HAND);
        // A level-2 relic gives radius 3 + 2 = 5, so cube shell blocks are where the largest
        // offset is exactly 5, such as (-5, 0, 0) or the corner (5, 5, 5), and not where it is 4
        // or 6.
        assertTrue(barrier(level, c.offset(-5, 0, 0)) && barrier(level, c.offset(5, 5, 5)) && barrier(level, c.offset(0, 0, -5)));
        assertFalse(barrier(level, c.offset(-4, 0, 0)) || barrier(level, c.offset(-6, 0, 0)));
        assertEquals(STONE, level.getBlockState(c.offset(5, 0, 0)));
        int cube = shell(level, c);

        b.setItemInHand(MAIN_HAND, relic(1));
        host.use(b, MAIN_HAND); // B has no domain: no collapse, B's own level-1 domain opens
        assertEquals("", said(b));
        assertTrue(barrier(level, cb.offset(4, 0, 0)));
        // A's shell stays whole over these ticks because only collapsing domains are restored on
        // tick.
        host.tick(3);
        assertEquals(cube, shell(level, c));

        host.use(a, MAIN_HAND);
        assertEquals("Closing Domain...", said(a));
        host.tick(1);
        // A radius-5 cube shell spans 11³ − 9³ = 602 positions, more than the 256 restored per
        // tick, so one tick leaves part of it standing.
        assertTrue(shell(level, c) > 0 && shell(level, c) < cube, "restored in batches");
        host.tick(5);
        assertEquals(0, shell(level, c));
        assertEquals(STONE, level.getBlockState(c.offset(5, 0, 0)));

        a.setShiftKeyDown(true);
        host.use(a, MAIN_HAND);
        assertEquals("Domain Shape: SPHERE", said(a));
        a.setShiftKeyDown(false);
        host.use(a, MAIN_HAND); // the closed domain was forgotten, so a sphere opens
        // The radius-5 sphere holds (0, 5, 0), whose squared distance is 25, but not (5, 5, 5) at
        // 75; B's domain was never collapsed and still stands.
        assertTrue(barrier(level, c.offset(0, 5, 0)) && !barrier(level, c.offset(5, 5, 5)) && barrier(level, cb.offset(4, 0, 0)));
        ServerPlayer d = host.join("D", level, -300.5, 90, 20.5);
        BlockPos cd = d.blockPosition();
        d.setItemInHand(MAIN_HAND, relic(2));
        host.use(d, MAIN_HAND);
        assertEquals(222, shell(level, cd));
        // Chunk (-20, 1) spans x -320 to -305 and z 16 to 31, and D's shell around x -301, z 20
        // reaches x -306.
        level.getChunkSource().setLoaded(-20, 1, false); // part of D's shell stands in this chunk
        // Stopping the server takes down every open domain, first loading the chunks its records
        // lie in, so A's and B's shells are gone at once.
        host.stopServer();
        assertEquals(0, shell(level, c));
        assertFalse(barrier(level, cb.offset(4, 0, 0)));
        host.startServer();
        // After the restart neither D's shell nor any of its records is left, so the shutdown pass
        // also reached the unloaded chunk.
        host.tick(200);
        assertEquals(0, shell(host.overworld(), cd));
        assertTrue(data(host.server).all().stream().noneMatch(r -> r.pos().getX() < -200), "no record of the shell is left");
    }

    @Test
    void temporaryBlocksRestoreOnlyWhatIsStillTheirsAndSurviveASave() {
        ServerLevel level = host.overworld();
        UUID owner = UUID.randomUUID(), other = UUID.randomUUID();
        // p is set to stone, changed sits just above it, and far at x 400 lies in chunk 25, which
        // is unloaded later.
        BlockPos p = new BlockPos(200, 70, 0), changed = p.above(), far = new BlockPos(400, 70, 0);
        level.setBlock(p, STONE, 3);
        assertTrue(replace(level, p, owner, BARRIER) && replace(level, changed, owner, BARRIER) && replace(level, far, owner, BARRIER));
        assertFalse(replace(level, p, other, Blocks.ICE.defaultBlockState()), "already recorded");
        assertFalse(replace(level, p.below(), owner, Blocks.AIR.defaultBlockState()), "nothing changed");
        assertTrue(isOwnedBy(level, p, owner) && !isOwnedBy(level, p, other) && !isTemporary(level, p.below()));

        assertEquals(RestoreResult.NOT_OWNED, restore(level, p, other));
        // Putting ice over the barrier by hand makes restore report CHANGED, drop the record and
        // leave the ice in place.
        level.setBlock(changed, Blocks.ICE.defaultBlockState(), 3);
        assertEquals(RestoreResult.CHANGED, restore(level, changed, owner));
        assertEquals(Blocks.ICE, level.getBlockState(changed).getBlock());
        assertFalse(isTemporary(level, changed));
        level.getChunkSource().setLoaded(25, 0, false);
        assertFalse(replace(level, far.offset(1, 0, 0), owner, BARRIER), "chunk not loaded");
        assertEquals(RestoreResult.CHUNK_UNLOADED, restore(level, far, owner));
        assertTrue(isTemporary(level, far));
        assertEquals(RestoreResult.RESTORED, restore(level, p, owner));
        assertEquals(STONE, level.getBlockState(p));
        assertFalse(isTemporary(level, p));

        // far stays first in record order and, while unloaded, adds to remaining without counting,
        // so the cap of 2 falls on these new rows.
        for (int i = 0; i < 3; i++) replace(level, p.offset(0, 0, i), owner, BARRIER);
        assertEquals(new RestoreBatch(2, true), restoreOwned(level, owner, 2));
        assertEquals(new RestoreBatch(1, true), restoreOwned(level, owner, 2), "the unloaded record stays");
        assertEquals(STONE, level.getBlockState(p));
        level.getChunkSource().setLoaded(25, 0, true);
        // With chunk 25 loaded again, far is restored and no record of the owner is left.
        assertEquals(new RestoreBatch(1, false), restoreOwned(level, owner, 2));
        assertFalse(hasOwner(host.server, owner));

        // The record made by other just before the stop must load back after the restart with
        // stone as its original state.
        replace(level, p, other, BARRIER);
        host.stopServer();
        host.startServer();
        assertEquals(STONE, data(host.server).get("minecraft:overworld", p).orElseThrow().originalState());
        assertTrue(hasOwner(host.server, other) && isOwnedBy(host.overworld(), p, other));
    }

    /**
     * Builds a table under the given id and parameter set whose only content is one potion, then
     * rolls it with a fixed seed.
     */
    static List<ItemStack> roll(LootContextParamSet set, String table, long seed) {
        return new LootTable(set, ResourceLocation.parse(table), 1, List.of(potion())).getRandomItems(new LootContext(RandomSource.create(seed)));
    }
    static ItemStack potion() {
        ItemStack potion = new ItemStack(Items.POTION);
        CompoundTag contents = new CompoundTag();
        contents.putString("Potion", "minecraft:healing");
        potion.set(DataComponents.CUSTOM_DATA, CustomData.of(contents));
        return potion;
    }
    static List<String> ids(List<ItemStack> loot) { return loot.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList(); }

    @Test
    void ironsLootIsCleanedAfterTheModifiersAndChestsMayGiveARelic() {
        CommonHooks.LOOT_MODIFIERS.add((loot, context) -> {
            loot.add(new ItemStack(Items.COPPER_INGOT));
            loot.add(new ItemStack(ItemRegistry.COPPER_SPELL_BOOK.get()));
            loot.add(new ItemStack(ItemRegistry.SCROLL.get()));
            return loot;
        });
        // For a table in the irons_spellbooks namespace, the potion comes back as a splash potion
        // that keeps its Potion data, and the ingot and spell book are removed.
        List<ItemStack> cleaned = roll(LootContextParamSets.EMPTY, "irons_spellbooks:chests/tower", 1);
        assertEquals(List.of("splash_potion", "scroll"), ids(cleaned));
        assertEquals("minecraft:healing", cleaned.get(0).get(DataComponents.CUSTOM_DATA).copyTag().getString("Potion"));
        List<String> untouched = List.of("potion", "copper_ingot", "copper_spell_book", "scroll");
        assertEquals(untouched, ids(roll(LootContextParamSets.EMPTY, "minecraft:chests/tower", 1)));
        // Once the cleanup toggle is saved as off, the same table keeps everything the modifier
        // added.
        CastTimeOverrides.saveLootSettings(CastTimeOverrides.lootSettings().withToggle("cleanup", false));
        assertEquals(untouched, ids(roll(LootContextParamSets.EMPTY, "irons_spellbooks:chests/tower", 1)));
        CommonHooks.LOOT_MODIFIERS.clear();

        // At chance 1.0 every chest roll adds exactly one relic, and 40 seeds are enough to hit
        // each SpellLevel from 1 to 5.
        CastTimeOverrides.saveSection("domain_relic_loot_chance", 1.0);
        Set<Integer> levels = new TreeSet<>();
        for (long seed = 0; seed < 40; seed++) {
            List<ItemStack> loot = roll(LootContextParamSets.CHEST, "minecraft:chests/tower", seed);
            assertEquals(List.of("potion", "domain_relic"), ids(loot));
            levels.add(loot.get(1).get(DataComponents.CUSTOM_DATA).copyTag().getInt("SpellLevel"));
        }
        assertEquals(Set.of(1, 2, 3, 4, 5), levels);
        // The EMPTY parameter set gives no relic even at chance 1.0, so relics come only from
        // chest rolls.
        assertEquals(List.of("potion"), ids(roll(LootContextParamSets.EMPTY, "minecraft:chests/tower", 1)));
        CastTimeOverrides.saveSection("domain_relic_loot_chance", 0.0);
        assertEquals(List.of("potion"), ids(roll(LootContextParamSets.CHEST, "minecraft:chests/tower", 1)));
    }
}
