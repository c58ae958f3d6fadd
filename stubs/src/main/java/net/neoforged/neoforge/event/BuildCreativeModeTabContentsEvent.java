// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (stubs/): a tab's entries and search entries while it is built.
package net.neoforged.neoforge.event;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenCustomHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSortedSet;
import net.minecraft.world.item.*;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final CreativeModeTab tab;
    private final ObjectSortedSet<ItemStack> parentEntries = new ObjectLinkedOpenCustomHashSet<>(ItemStackLinkedSet.TYPE_AND_TAG),
            searchEntries = new ObjectLinkedOpenCustomHashSet<>(ItemStackLinkedSet.TYPE_AND_TAG);
    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab) { this.tab = tab; }
    public CreativeModeTab getTab() { return tab; }
    public ObjectSortedSet<ItemStack> getParentEntries() { return parentEntries; }
    public ObjectSortedSet<ItemStack> getSearchEntries() { return searchEntries; }
    /**
     * A stack whose count is not one, or one already present, is accepted here; NeoForge throws.
     */
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) parentEntries.add(stack);
        if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY) searchEntries.add(stack);
    }
    public void remove(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) parentEntries.remove(stack);
        if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY) searchEntries.remove(stack);
    }
}
