/*
 * Rebuilds the Scrolls tab and the global creative search tab so their scroll entries match the
 * current spell visibility and level limits. request only marks a refresh as pending, and
 * onClientTick does the work on a later tick, once a player and connection exist and no creative
 * inventory screen is open. The refresh regenerates tab contents, reconciles scroll stacks through
 * replaceTabScrolls and reconcile, and then re-indexes the search trees of every searchable tab.
 * The pending flag is cleared after one attempt, whether it succeeds or fails, and clear drops a
 * request without touching any tab.
 */
package net.pelvanor.mageadditions.client;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.registries.CreativeTabRegistry;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.pelvanor.mageadditions.MageAdditions;
import net.pelvanor.mageadditions.config.SpellRarityLimits;
import net.pelvanor.mageadditions.mixin.CreativeModeTabItemsAccessor;
import net.pelvanor.mageadditions.mixin.CreativeModeTabsAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.SessionSearchTrees;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackLinkedSet;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.client.CreativeModeTabSearchRegistry;

/**
 * Rebuilds the creative scroll entries after a spell visibility change and
 * refreshes the creative search trees of all searchable tabs.
 */
public final class ClientCreativeSpellRefresh {
    /**
     * Set by request and cleared by clear or after one refresh attempt in onClientTick; while it
     * is false, ticks return at once.
     */
    private static boolean pending;

    private ClientCreativeSpellRefresh() {
    }

    public static void request() {
        pending = true;
        // Nulling the cached parameters here as well as before the rebuild makes sure the next
        // tryRebuildTabContents call cannot reuse the previous parameters and skip regeneration.
        CreativeModeTabsAccessor.mageadditions$setCachedParameters(null);
    }

    public static void onClientTick(Minecraft minecraft) {
        // Without a player or connection the request stays pending and is retried on a later tick.
        if (!pending || minecraft.player == null || minecraft.getConnection() == null) {
            return;
        }
        // Do not mutate the visible creative grid until the player closes this
        // screen.
        if (minecraft.screen instanceof CreativeModeInventoryScreen) {
            return;
        }

        ClientPacketListener connection = minecraft.getConnection();
        try {
            // Feature flags and operator setting are usually unchanged after a visibility change,
            // so the cache is cleared again to force the rebuild below.
            CreativeModeTabsAccessor.mageadditions$setCachedParameters(null);
            try {
                // Ask Minecraft's creative generator to collect all visible
                // ItemStacks again; the scroll stacks are reconciled below.
                CreativeModeTabs.tryRebuildTabContents(connection.enabledFeatures(),
                        minecraft.player.canUseGameMasterBlocks()
                                && minecraft.options.operatorItemsTab().get(),
                        minecraft.player.level().registryAccess());
            } catch (RuntimeException generatorFailure) {
                // A failing tab generator should not prevent repairing the
                // cached scroll entries.
                MageAdditions.LOGGER.warn("Creative generator failed; repairing cached scroll entries directly",
                        generatorFailure);
            }

            CreativeModeTab scrolls = CreativeTabRegistry.SCROLLS_TAB.get();
            CreativeModeTab globalSearch = CreativeModeTabs.searchTab();
            // Sizes before the reconcile are kept only for the summary log line.
            int scrollBefore = scrolls.getDisplayItems().size();
            int searchBefore = globalSearch.getDisplayItems().size();
            // addMissing is true so enabled spells whose scrolls were filtered out earlier are
            // appended again.
            replaceTabScrolls(scrolls, true);
            try {
                globalSearch.buildContents(new CreativeModeTab.ItemDisplayParameters(
                        connection.enabledFeatures(),
                        minecraft.player.canUseGameMasterBlocks()
                                && minecraft.options.operatorItemsTab().get(),
                        minecraft.player.level().registryAccess()));
            } catch (RuntimeException generatorFailure) {
                MageAdditions.LOGGER.warn("Creative search tab regeneration failed; repairing cached search directly",
                        generatorFailure);
            }
            // The search tab is reconciled even when its rebuild failed, so its cached scroll
            // entries still follow the new visibility.
            replaceTabScrolls(globalSearch, true);

            SessionSearchTrees trees = connection.searchTrees();
            for (CreativeModeTab tab : CreativeModeTabs.allTabs()) {
                if (!tab.hasSearchBar()) {
                    continue;
                }
                // A snapshot list of the reconciled items is fed to both the tooltip (name) index
                // and the tag index under that tab's own search keys.
                List<ItemStack> stacks = List.copyOf(tab.getDisplayItems());
                trees.updateCreativeTooltips(minecraft.player.level().registryAccess(), stacks,
                        CreativeModeTabSearchRegistry.getNameSearchKey(tab));
                trees.updateCreativeTags(stacks, CreativeModeTabSearchRegistry.getTagSearchKey(tab));
            }
            // Reached only after every tab has been re-indexed.
            pending = false;
            MageAdditions.LOGGER.info("Updated Creative scroll items live: Scrolls tab {} -> {}, Creative search {} -> {}",
                    scrollBefore, scrolls.getDisplayItems().size(), searchBefore, globalSearch.getDisplayItems().size());
        } catch (RuntimeException refreshFailure) {
            // Do not retry a failing refresh on every tick.
            pending = false;
            MageAdditions.LOGGER.warn("Could not refresh Creative scroll items live", refreshFailure);
        }
    }

    /**
     * Display items and search-tab items are separate collections, so both are replaced with the
     * same addMissing setting.
     */
    private static void replaceTabScrolls(CreativeModeTab tab, boolean addMissing) {
        CreativeModeTabItemsAccessor fields = (CreativeModeTabItemsAccessor) tab;
        fields.mageadditions$setDisplayItems(reconcile(tab.getDisplayItems(), addMissing));
        fields.mageadditions$setSearchItems(reconcile(tab.getSearchTabDisplayItems(), addMissing));
    }

    /**
     * Keeps non-scroll stacks in their order, replaces the first scroll of each enabled spell with
     * that spell's full level range at that position, and drops later scrolls of the same spell
     * and scrolls of disabled spells. Example: [A, Fireball 3, Fireball 5, B] with min level 1 and
     * configured max 4 becomes [A, Fireball 1, 2, 3, 4, B]. The type-and-components set merges
     * stacks with equal item and components.
     */
    private static Set<ItemStack> reconcile(Collection<ItemStack> old, boolean addMissing) {
        Set<ItemStack> result = ItemStackLinkedSet.createTypeAndComponentsSet();
        Set<AbstractSpell> handled = new HashSet<>();
        for (ItemStack stack : old) {
            AbstractSpell spell = singleScrollSpell(stack);
            if (spell == null) {
                // Items that are not single-spell scrolls are kept as they are.
                result.add(stack);
                continue;
            }
            // handled.add returns false for a spell already expanded, so its duplicate scrolls are
            // skipped.
            if (!ClientSpellVisibilityState.isEnabled(spell) || !handled.add(spell)) {
                continue;
            }
            addConfiguredScrolls(result, spell);
        }
        if (addMissing) {
            // Spells never seen in the old collection are appended at the end, in registry order.
            for (AbstractSpell spell : SpellRegistry.REGISTRY) {
                if (spell == null || spell == SpellRegistry.none() || !ClientSpellVisibilityState.isEnabled(spell)
                        || !handled.add(spell)) {
                    continue;
                }
                addConfiguredScrolls(result, spell);
            }
        }
        return result;
    }

    /**
     * Returns a spell only for a scroll container with exactly one non-null slot holding a real
     * spell; any other stack, including multi-spell scrolls, is kept as an ordinary item.
     */
    private static AbstractSpell singleScrollSpell(ItemStack stack) {
        if (stack == null || !stack.is(ItemRegistry.SCROLL.get()) || !ISpellContainer.isSpellContainer(stack)) {
            return null;
        }
        SpellSlot[] slots = ISpellContainer.get(stack).getAllSpells();
        if (slots == null || slots.length != 1 || slots[0] == null) {
            return null;
        }
        AbstractSpell spell = slots[0].getSpell();
        return spell == null || spell == SpellRegistry.none() ? null : spell;
    }

    private static void addConfiguredScrolls(Set<ItemStack> output, AbstractSpell spell) {
        // The level range runs from max(1, min level) to the configured max capped at 1000.
        // Example: min 1 and configured 3 give levels 1, 2 and 3. If the max is below the start,
        // no scroll is added.
        int max = Math.min(1_000, SpellRarityLimits.configuredMaxLevel(spell));
        for (int level = Math.max(1, spell.getMinLevel()); level <= max; level++) {
            // Each level needs its own stack because the spell container is written into it.
            ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
            ISpellContainer.createScrollContainer(spell, level, scroll);
            output.add(scroll);
        }
    }

    public static void clear() {
        pending = false;
    }
}
