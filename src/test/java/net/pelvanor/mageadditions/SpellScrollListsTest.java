/*
 * Checks how spell level caps and rarity bands are worked out, and how Iron's scroll tab, the
 * creative search tab and JEI list scrolls to match. The BeforeAll hook starts one server with one
 * player for the whole class. It fills datapack spell config entries and writes Iron's saved
 * config files before the server starts, so the first test can see which source wins. Tests change
 * client state through ClientSpellLevelState and ClientSpellVisibilityState syncs. After each test
 * the client disconnects and the host restarts with only "jei", which drops any "forbidden_tiers"
 * a test added. Results are compared through levels(), which maps each spell id to its sorted
 * scroll levels.
 */
package net.pelvanor.mageadditions;

import static io.redspace.ironsspellbooks.api.spells.SpellRarity.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.stream.IntStream;

import com.google.gson.JsonParser;
import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.*;
import io.redspace.ironsspellbooks.registries.CreativeTabRegistry;
import mezz.jei.api.constants.VanillaTypes;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.*;
import net.pelvanor.mageadditions.client.*;
import net.pelvanor.mageadditions.config.PocketDimensionConfig;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.*;

class SpellScrollListsTest {
    /**
     * Matches the key that levels() builds from getSpellId(), so it can be looked up directly in
     * the built maps.
     */
    static final String FROST = "irons_spellbooks:frostwave";
    /**
     * One static directory for the whole class: a config file written by one test is still there
     * for the tests that follow.
     */
    @TempDir static Path config;
    static Host host;
    static ServerPlayer dev;
    static AbstractSpell frost;

    @BeforeAll
    static void start() throws Exception {
        host = Host.start(true, config, "jei");
        // Datapack entries, then Iron's saved files over them, synced when the server starts.
        IronsSpellbooks.SPELL_CONFIG_DATAPACK.put(id("fireball"), JsonParser.parseString("{\"max_level\":7,\"min_rarity\":\"rare\"}"));
        IronsSpellbooks.SPELL_CONFIG_DATAPACK.put(id("ray_of_siphoning"), JsonParser.parseString("{\"enabled\":false}"));
        Path dir = Files.createDirectories(SpellConfigManager.getSpellConfigDir().toPath().resolve("irons_spellbooks"));
        // Holds only max_level; the first test expects the datapack's "rare" minimum to be gone
        // afterwards, so the saved file replaces the whole entry rather than merging field by
        // field.
        Files.writeString(dir.resolve("fireball.json"), "{\"max_level\":4}");
        // This file holds a JSON array rather than an object; the first test expects the ray to
        // stay disabled despite it.
        Files.writeString(dir.resolve("ray_of_siphoning.json"), "[{\"enabled\":true}]");
        // Must come after the files are written, because the sync that applies them happens when
        // the server starts.
        host.startServer();
        dev = host.join("Dev", host.overworld(), 0.5, 64, 0.5);
        frost = SpellRegistry.FROSTWAVE_SPELL.get();
    }

    @AfterEach
    void logOut() {
        ClientSide.disconnect();
        Host.start(true, config, "jei");
    }

    @Test
    void ironsSavedSpellConfigFilesReplaceTheDatapackEntriesOnSync() {
        AbstractSpell fireball = SpellRegistry.getSpell(id("fireball"));
        // Expects enabled, max level 4 from the saved file, and EPIC rather than the datapack's
        // RARE.
        assertEquals(new SpellConfigManager.SpellConfig(true, 4, EPIC), SpellConfigManager.getSpellConfigValue(fireball));
        assertFalse(SpellConfigManager.getSpellConfigValue(SpellRegistry.RAY_OF_SIPHONING_SPELL.get()).enabled());
    }

    @Test
    void levelsAndRarityFollowTheConfiguredBounds() {
        AbstractSpell pocket = SpellRegistry.POCKET_DIMENSION_SPELL.get();
        // With the pocket rework off, which is the default, the spell has a single level.
        assertEquals(1, pocket.getMaxLevel());
        PocketDimensionConfig rework = MageAdditionsConfigEditor.readPocketDimension();
        rework.enabled = true;
        // Saving through the editor applies the change at once; the next line reads the new cap
        // without a restart.
        MageAdditionsConfigEditor.savePocketDimension(rework);
        assertEquals(30, pocket.getMaxLevel());
        // Across 30 levels, levels 1 and 15 fall in the EPIC band and level 16 is the first
        // LEGENDARY one.
        assertEquals(List.of(EPIC, EPIC, LEGENDARY), List.of(pocket.getRarity(1), pocket.getRarity(15), pocket.getRarity(16)));
        // A synced level cap moves the bands but not Iron's own cap of other spells.
        ClientSpellLevelState.sync(id("frostwave"), 20);
        // Without forbidden_tiers the synced cap of 20 is not used: the max stays at 10 and level
        // 10 is only RARE, since the bands are spread over 20 levels.
        assertEquals(10, frost.getMaxLevel());
        assertEquals(RARE, frost.getRarity(10));
        // Restarting with forbidden_tiers keeps the synced cap of 20, which now becomes the max
        // level, with ANCIENT at the top.
        Host.start(true, config, "jei", "forbidden_tiers");
        assertEquals(20, frost.getMaxLevel());
        assertEquals(ANCIENT, frost.getRarity(20));
        assertEquals(30, pocket.getMaxLevel());
        // Switches the rework off again, because the saved file stays in the shared config
        // directory for later tests.
        rework.enabled = false;
        MageAdditionsConfigEditor.savePocketDimension(rework);
    }

    @Test
    void rarityBandsSplitTheLevelRangeAndClampOutsideIt() {
        // Default range of 10: levels 0 to 3 are UNCOMMON, 4 and 5 RARE, 6 to 8 EPIC, and 9
        // upwards LEGENDARY, so 0 and 99 clamp into the end bands.
        assertEquals(List.of(UNCOMMON, UNCOMMON, RARE, RARE, EPIC, EPIC, LEGENDARY, LEGENDARY),
                List.of(frost.getRarity(0), frost.getRarity(3), frost.getRarity(4), frost.getRarity(5), frost.getRarity(6), frost.getRarity(8), frost.getRarity(9), frost.getRarity(99)));
        // With a cap of 2 the bands are squeezed: level 1 stays UNCOMMON and level 2 jumps to
        // EPIC.
        ClientSpellLevelState.sync(id("frostwave"), 2);
        assertEquals(List.of(UNCOMMON, EPIC), List.of(frost.getRarity(1), frost.getRarity(2)));
        Host.start(true, config, "jei", "forbidden_tiers");
        // With forbidden_tiers the same two levels end at LEGENDARY instead.
        assertEquals(List.of(UNCOMMON, LEGENDARY), List.of(frost.getRarity(1), frost.getRarity(2)));
        ClientSpellLevelState.sync(id("frostwave"), 10);
        // A cap of 10 with forbidden_tiers puts level 6 at LEGENDARY, 8 and 9 at MYTHIC, and 10 at
        // ANCIENT.
        assertEquals(List.of(LEGENDARY, MYTHIC, MYTHIC, ANCIENT), List.of(frost.getRarity(6), frost.getRarity(8), frost.getRarity(9), frost.getRarity(10)));
        ClientSpellLevelState.sync(id("frostwave"), 0);
        // A synced cap of 0 still leaves a max level of 1.
        assertEquals(1, frost.getMaxLevel());
    }

    @Test
    void buildingIronsScrollTabListsEnabledSpellsAtTheirConfiguredLevels() {
        CreativeModeTab tab = CreativeTabRegistry.SCROLLS_TAB.get();
        var parameters = new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), false, RegistryAccess.EMPTY);
        // Display items are rebuilt only when buildContents is called, so the test calls it again
        // after each sync.
        tab.buildContents(parameters);
        Map<String, List<Integer>> built = levels(tab.getDisplayItems());
        // Frostwave shows its default 10 levels, fireball the 4 from the saved file, and the
        // disabled ray none at all.
        assertEquals(range(10), built.get(FROST));
        assertEquals(range(4), built.get("irons_spellbooks:fireball"));
        assertFalse(built.containsKey("irons_spellbooks:ray_of_siphoning"));
        ClientSpellLevelState.sync(id("frostwave"), 12);
        tab.buildContents(parameters);
        assertEquals(range(12), levels(tab.getDisplayItems()).get(FROST));
        ClientSpellLevelState.sync(id("frostwave"), 3);
        tab.buildContents(parameters);
        assertEquals(range(3), levels(tab.getDisplayItems()).get(FROST));
        // The same build refreshes the tab's search-tab items, which follow the synced cap too.
        assertEquals(range(3), levels(tab.getSearchTabDisplayItems()).get(FROST));
    }

    @Test
    void theCreativeScreenDropsDisabledScrollsAndItsTickRebuildsOnARevisionChange() {
        // Connecting creates the client player that the creative screen is built for.
        ClientSide.connect(dev);
        // Hiding frostwave before the screen opens means both the scroll tab and the search tab
        // must leave it out from the start.
        ClientSpellVisibilityState.sync(FROST, false);
        var screen = new CreativeModeInventoryScreen(Minecraft.getInstance().player);
        Minecraft.getInstance().setScreen(screen);
        screen.selectTab(CreativeTabRegistry.SCROLLS_TAB.get());
        assertFalse(levels(screen.getMenu().items).containsKey(FROST));
        screen.selectTab(CreativeModeTabs.searchTab());
        assertFalse(levels(screen.getMenu().items).containsKey(FROST));
        ClientSpellVisibilityState.sync(FROST, true);
        // Showing the spell again bumps a revision, and the next containerTick rebuilds the open
        // menu from it.
        screen.containerTick();
        assertEquals(range(10), levels(screen.getMenu().items).get(FROST));
        ClientSpellLevelState.sync(id("frostwave"), 4);
        // A level sync also counts as a change: one tick brings the menu down to levels 1 to 4.
        screen.containerTick();
        assertEquals(range(4), levels(screen.getMenu().items).get(FROST));
    }

    @Test
    void aRequestedRefreshRebuildsTheScrollAndSearchTabsOnceNoCreativeScreenIsOpen() {
        ClientSide.connect(dev);
        CreativeModeTab scrolls = CreativeTabRegistry.SCROLLS_TAB.get(), search = CreativeModeTabs.searchTab();
        // Frostwave is listed before anything is hidden, so the later absence comes from the
        // refresh.
        assertTrue(levels(scrolls.getDisplayItems()).containsKey(FROST));
        ClientSpellVisibilityState.sync(FROST, false);
        ClientCreativeSpellRefresh.request();
        Minecraft.getInstance().setScreen(new CreativeModeInventoryScreen(Minecraft.getInstance().player));
        // The refresh waits while a creative screen is open, so the tab still lists frostwave
        // after this tick.
        ClientSide.tick();
        assertTrue(levels(scrolls.getDisplayItems()).containsKey(FROST));
        Minecraft.getInstance().setScreen(null);
        // With the screen closed, the pending request is carried out on this tick and updates both
        // tabs.
        ClientSide.tick();
        assertFalse(levels(scrolls.getDisplayItems()).containsKey(FROST));
        assertFalse(levels(search.getDisplayItems()).containsKey(FROST));
        ClientSpellVisibilityState.sync(FROST, true);
        ClientSpellLevelState.sync(id("frostwave"), 2);
        // A single request picks up both the visibility change and the new cap of 2.
        ClientCreativeSpellRefresh.request();
        ClientSide.tick();
        assertEquals(range(2), levels(scrolls.getDisplayItems()).get(FROST));
        assertEquals(range(2), levels(search.getDisplayItems()).get(FROST));
    }

    @Test
    void jeiFollowsSpellVisibilityAndConfiguredLevelsOnTheClientTick() {
        ClientSide.connect(dev);
        // JEI's list is refreshed on the client tick, so one tick is needed before the first read.
        ClientSide.tick();
        assertEquals(range(10), jeiLevels().get(FROST));
        // Disabled spells never show up in JEI.
        assertFalse(jeiLevels().containsKey("irons_spellbooks:ray_of_siphoning"));
        ClientSpellVisibilityState.sync(FROST, false);
        ClientSide.tick();
        assertFalse(jeiLevels().containsKey(FROST));
        ClientSpellVisibilityState.sync(FROST, true);
        ClientSide.tick();
        assertEquals(range(10), jeiLevels().get(FROST));
        ClientSpellLevelState.sync(id("frostwave"), 12);
        ClientSide.tick();
        assertEquals(range(12), jeiLevels().get(FROST));
    }

    /**
     * Reads every item stack JEI's ingredient manager holds and groups its scrolls through
     * levels().
     */
    static Map<String, List<Integer>> jeiLevels() { return levels(ClientSide.jei.getIngredientManager().getAllIngredients(VanillaTypes.ITEM_STACK)); }

    /** Spell id to the sorted levels of its single-spell scrolls among the stacks. */
    static Map<String, List<Integer>> levels(Collection<ItemStack> stacks) {
        Map<String, List<Integer>> out = new TreeMap<>();
        for (ItemStack stack : stacks) {
            if (!ISpellContainer.isSpellContainer(stack)) continue;
            var slot = ISpellContainer.get(stack).getAllSpells()[0];
            out.computeIfAbsent(slot.getSpell().getSpellId(), k -> new ArrayList<>()).add(slot.getLevel());
        }
        out.values().forEach(Collections::sort);
        return out;
    }

    /**
     * Levels 1 to max inclusive, for example range(3) gives [1, 2, 3]; zero or less gives an empty
     * list.
     */
    static List<Integer> range(int max) { return IntStream.rangeClosed(1, max).boxed().toList(); }

    /**
     * Builds ids in Iron's namespace, such as irons_spellbooks:fireball.
     */
    static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("irons_spellbooks", path); }
}
