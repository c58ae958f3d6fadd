/*
 * Handles the creative tab build event by removing scrolls that hold a disabled spell. Parent
 * entries are removed from both the tab and search, and search-only entries are removed from
 * search alone. isDisabledSpellScroll decides with ClientSpellVisibilityState.
 */
package net.pelvanor.mageadditions.client;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.ArrayList;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Removes scrolls holding a disabled spell from creative tab contents. The
 * decision is based on the spells stored in the scroll's ISpellContainer.
 */
public final class DisabledSpellCreativeFilter {
    private DisabledSpellCreativeFilter() {
    }

    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The entries are copied because event.remove changes the collection being walked.
        for (ItemStack stack : new ArrayList<>(event.getParentEntries())) {
            if (isDisabledSpellScroll(stack)) {
                event.remove(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            }
        }
        for (ItemStack stack : new ArrayList<>(event.getSearchEntries())) {
            if (isDisabledSpellScroll(stack)) {
                event.remove(stack, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
            }
        }
    }

    /**
     * Unlike the refresh code's single-spell check, this looks at every slot, so a multi-spell
     * scroll counts as disabled if any one of its spells is disabled. Stacks that are empty, not
     * scrolls, or have no slots return false.
     */
    public static boolean isDisabledSpellScroll(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !stack.is(ItemRegistry.SCROLL.get())
                || !ISpellContainer.isSpellContainer(stack)) {
            return false;
        }
        SpellSlot[] spells = ISpellContainer.get(stack).getAllSpells();
        if (spells == null || spells.length == 0) {
            return false;
        }
        for (SpellSlot slot : spells) {
            if (slot != null && slot.getSpell() != null && !ClientSpellVisibilityState.isEnabled(slot.getSpell())) {
                return true;
            }
        }
        return false;
    }
}
