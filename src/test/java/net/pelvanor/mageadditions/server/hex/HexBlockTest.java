/*
 * Runs a server through Host to test Hex Blocks and the spell-availability check together. Tests
 * place Hex Blocks, right-click them with scrolls through host.useOn, try casts with host.cast,
 * and read the chat reply from the player's last shown message. The class-wide temp directory
 * holds the config files: an Iron's frostwave file marked disabled, mage_additions.json and
 * mage_additions_hex.json. Before each test the server restarts, an Owner player joins looking
 * straight down at a cobblestone block, and the hex config is reset to enabled, radius 8, two
 * spells, everyone targeted.
 */
package net.pelvanor.mageadditions.server.hex;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import io.redspace.ironsspellbooks.registries.ItemRegistry;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.PlayerTeam;
import net.pelvanor.mageadditions.registry.ModBlocks;
import net.pelvanor.mageadditions.registry.ModItems;
import net.pelvanor.mageadditions.server.hex.HexConfig.TargetMode;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** The Hex Block and the spell availability check, both in SpellAvailabilityServerEvents. */
class HexBlockTest {
    /**
     * FROST is turned off by the file written in start. RAY and COBBLE begin enabled, so they
     * serve as the spells a Hex Block can suppress.
     */
    static final String RAY = "irons_spellbooks:ray_of_siphoning", FROST = "irons_spellbooks:frostwave", COBBLE = "mageadditions:disintegrate_cobble";
    static Host host;
    static Path cfg;
    ServerLevel w;
    ServerPlayer owner;

    /**
     * The frostwave file is written before Host.start gets the directory, so it is already there
     * when the host starts.
     */
    @BeforeAll static void start(@TempDir Path dir) throws Exception {
        cfg = dir;
        Path frost = dir.resolve("irons_spellbooks/spells/irons_spellbooks/frostwave.json"); // Iron's saved spell config
        Files.createDirectories(frost.getParent());
        Files.writeString(frost, "{\"enabled\": false}");
        host = Host.start(false, dir);
    }
    @BeforeEach void server() {
        host.startServer(); w = host.overworld(); owner = host.join("Owner", w, 0.5, 70, 0.5);
        // Pitch 90 looks straight down from y 70 onto the cobblestone at y 65, which is the target
        // the cobble spell needs. Flag 3 updates neighbours and sends the change to clients.
        owner.setXRot(90); w.setBlock(new BlockPos(0, 65, 0), Blocks.COBBLESTONE.defaultBlockState(), 3);
        // This reset runs before every test because reloadClampsFileValuesAndSaveRefusesThem
        // leaves Hex Blocks disabled with radius 64.
        HexConfig.save(true, 8, 2, TargetMode.EVERYONE);
    }
    @AfterEach void stop() { host.stopServer(); }

    /**
     * Throws if the player has been shown no message yet, because the index is then -1.
     */
    static String said(Player p) { return p.shownMessages.get(p.shownMessages.size() - 1).getString(); }
    /**
     * Each id becomes one {id, level 1} entry in the ISB_Spells list. With no ids the scroll gets
     * no custom data, which gives the "no spell" case. scroll(RAY, FROST) gives the two-entry
     * case.
     */
    static ItemStack scroll(String... ids) {
        ItemStack s = new ItemStack(ItemRegistry.SCROLL.get());
        if (ids.length > 0) CustomData.update(DataComponents.CUSTOM_DATA, s, tag -> {
            ListTag list = new ListTag();
            for (String id : ids) { CompoundTag slot = new CompoundTag(); slot.putString("id", id); slot.putInt("level", 1); list.add(slot); }
            tag.put("ISB_Spells", list);
        });
        return s;
    }
    BlockPos hex() {
        BlockPos pos = new BlockPos(0, 69, 3);
        // The placement must succeed, or every later use and cast would test an empty spot.
        assertTrue(host.place(owner, pos, ModBlocks.HEX_BLOCK.get().defaultBlockState(), new ItemStack(ModItems.HEX_BLOCK.get())));
        return pos;
    }
    /**
     * Returns the same stack that was put in the hand, so callers can tell from its count whether
     * the block used up the scroll.
     */
    ItemStack use(Player p, BlockPos pos, ItemStack stack) { p.setItemInHand(MAIN_HAND, stack); host.useOn((ServerPlayer) p, MAIN_HAND, pos); return stack; }

    @Test void disabledSpellsAreCancelledWithAMessageAndEnabledOnesCast() throws Exception {
        assertFalse(host.cast(owner, FROST, 1));
        assertEquals("This spell is disabled.", said(owner));
        assertTrue(host.cast(owner, RAY, 1));
        assertTrue(host.cast(owner, COBBLE, 1));
        Path file = cfg.resolve("mage_additions.json");
        String settings = Files.readString(file);
        // Each pass starts from the original text and turns off only one key. For example,
        // "disintegrate_cobble": true becomes false. This relies on the exact "key": true spacing
        // in the file.
        for (String off : List.of("\"disintegrate_cobble\": false", "\"server_additions\": false")) {
            Files.writeString(file, settings.replace(off.replace("false", "true"), off));
            host.stopServer(); server(); // the settings are read again as the server starts
            assertFalse(host.cast(owner, COBBLE, 1), off);
            assertEquals("This spell is disabled.", said(owner));
        }
        // Restores the settings file, because later tests restart from the same directory.
        Files.writeString(file, settings);
    }

    @Test void aHexedSpellIsSuppressedWithinTheRadius() {
        BlockPos pos = hex();
        // A count of 0 means the Hex Block used up the scroll.
        assertEquals(0, use(owner, pos, scroll(RAY)).getCount());
        assertEquals("Hexed ray of siphoning within 8 blocks (1/2).", said(owner));
        assertTrue(w.getBlockState(pos).getValue(HexBlock.LIT));
        // With an empty hand the block reports its mode, radius, fill and spells.
        use(owner, pos, ItemStack.EMPTY);
        assertEquals("Hex [EVERYONE, radius 8, 1/2]: ray of siphoning", said(owner));
        assertFalse(host.cast(owner, RAY, 1));
        assertEquals("A nearby Hex Block suppresses this spell.", said(owner));
        assertTrue(host.cast(owner, COBBLE, 1));
        // This spot is about 9 blocks from the hex along z, which is past radius 8, so RAY casts
        // again.
        owner.teleportTo(0.5, 70, 12.5);
        assertTrue(host.cast(owner, RAY, 1));
    }

    @Test void refusedScrollsAreKept() {
        BlockPos pos = hex();
        use(owner, pos, scroll(RAY));
        // Each row is {scroll ids, expected reply}. Only the FROST row is accepted and uses up the
        // scroll. That shows a spell disabled in the config can still be hexed. The other rows
        // leave the scroll in hand.
        String[][] cases = {{"", "That scroll has no spell."}, {RAY + " " + FROST, "Sacrifice a scroll containing exactly one spell."},
                {RAY, "This spell is already hexed here."}, {FROST, "Hexed frostwave within 8 blocks (2/2)."}, {COBBLE, "This Hex Block is full (2 spells)."}};
        for (String[] c : cases) {
            ItemStack s = use(owner, pos, scroll(c[0].isEmpty() ? new String[0] : c[0].split(" ")));
            assertEquals(c[1], said(owner));
            assertEquals(c[0].equals(FROST) ? 0 : 1, s.getCount(), c[1]);
        }
        // max_spells is raised to 3 so the refusal cannot come from the block being full. With Hex
        // Blocks off, the hexed RAY casts again.
        HexConfig.save(false, 8, 3, TargetMode.EVERYONE);
        assertEquals(1, use(owner, pos, scroll(COBBLE)).getCount());
        assertEquals("Hex Blocks are disabled.", said(owner));
        assertTrue(host.cast(owner, RAY, 1));
    }

    @Test void enemiesOnlySparesTheOwnerAndTeamMatesAlsoAfterSaveAndLoad() {
        BlockPos pos = hex();
        use(owner, pos, scroll(RAY));
        ServerPlayer mate = host.join("Mate", w, 1.5, 70, 0.5), foe = host.join("Foe", w, 2.5, 70, 0.5);
        PlayerTeam team = host.server.getScoreboard().addPlayerTeam("red");
        host.server.getScoreboard().addPlayerToTeam("Owner", team);
        host.server.getScoreboard().addPlayerToTeam("Mate", team);
        // In EVERYONE mode even the owner is blocked by their own hex.
        assertFalse(host.cast(owner, RAY, 1));
        HexConfig.save(true, 8, 2, TargetMode.ENEMIES_ONLY);
        assertTrue(host.cast(owner, RAY, 1));
        assertTrue(host.cast(mate, RAY, 1));
        assertFalse(host.cast(foe, RAY, 1));
        host.leave(owner);
        assertTrue(host.cast(mate, RAY, 1)); // the owner's team found by the stored name

        // Saves the entity to NBT and loads it into a new one, to check that the spell list and
        // the owner-based exemption carry over.
        HexBlockEntity loaded = new HexBlockEntity(pos, w.getBlockState(pos));
        loaded.loadWithComponents(((HexBlockEntity) w.getBlockEntity(pos)).saveWithoutMetadata(w.registryAccess()), w.registryAccess());
        assertEquals(List.of(ResourceLocation.parse(RAY)), loaded.spells());
        assertFalse(loaded.blocks(owner, ResourceLocation.parse(RAY)));
        assertTrue(loaded.blocks(foe, ResourceLocation.parse(RAY)));
    }

    @Test void reloadClampsFileValuesAndSaveRefusesThem() throws Exception {
        Path file = cfg.resolve("mage_additions_hex.json");
        // reload clamps radius 0 up to 1 and max_spells 99 down to 10, then writes the clamped
        // values back to the file, as the next check shows.
        Files.writeString(file, "{\"enabled\": true, \"radius\": 0, \"max_spells\": 99, \"target_mode\": \"enemies_only\"}");
        HexConfig.reload();
        assertEquals(List.of(1, 10, TargetMode.ENEMIES_ONLY), List.of(HexConfig.radius(), HexConfig.maxSpells(), HexConfig.targetMode()));
        assertTrue(Files.readString(file).contains("\"radius\": 1,"));
        // Here enabled is missing and comes back false. Radius 100 is clamped to 64, max_spells 0
        // is raised to 1, and the unknown mode falls back to EVERYONE.
        Files.writeString(file, "{\"radius\": 100, \"max_spells\": 0, \"target_mode\": \"nobody\"}");
        HexConfig.reload();
        assertEquals(List.of(false, 64, 1, TargetMode.EVERYONE), List.of(HexConfig.enabled(), HexConfig.radius(), HexConfig.maxSpells(), HexConfig.targetMode()));
        // Radius must be 1 to 64, max_spells 1 to 10 and the mode not null. The || stops at the
        // first true result, which fails the assertion anyway. The next line checks that the
        // refused saves changed nothing.
        assertFalse(HexConfig.save(true, 0, 3, TargetMode.EVERYONE) || HexConfig.save(true, 65, 3, TargetMode.EVERYONE)
                || HexConfig.save(true, 8, 0, TargetMode.EVERYONE) || HexConfig.save(true, 8, 11, TargetMode.EVERYONE) || HexConfig.save(true, 8, 3, null));
        assertEquals(List.of(false, 64, 1), List.of(HexConfig.enabled(), HexConfig.radius(), HexConfig.maxSpells()));
    }
}
