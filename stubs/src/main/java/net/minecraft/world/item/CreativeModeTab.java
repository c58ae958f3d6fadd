// Stand-in for Minecraft's CreativeModeTab (stubs/): a tab whose contents are built by its generator and NeoForge's build event.
package net.minecraft.world.item;

import java.util.Collection;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final Type type;
    private Collection<ItemStack> displayItems = ItemStackLinkedSet.createTypeAndComponentsSet();
    private Set<ItemStack> displayItemsSearchTab = ItemStackLinkedSet.createTypeAndComponentsSet();

    private CreativeModeTab(Builder builder) { displayName = builder.displayName; iconGenerator = builder.iconGenerator; displayItemsGenerator = builder.displayItemsGenerator; type = builder.type; }
    public static Builder builder() { return new Builder(); }
    public Type getType() { return type; }
    public boolean hasSearchBar() { return type == Type.SEARCH; }
    public Collection<ItemStack> getDisplayItems() { return displayItems; }
    public Collection<ItemStack> getSearchTabDisplayItems() { return displayItemsSearchTab; }

    public void buildContents(ItemDisplayParameters parameters) {
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(this);
        displayItemsGenerator.accept(parameters, event::accept);
        ModLoader.postEvent(event);
        Set<ItemStack> tab = ItemStackLinkedSet.createTypeAndComponentsSet(), search = ItemStackLinkedSet.createTypeAndComponentsSet();
        tab.addAll(event.getParentEntries());
        search.addAll(event.getSearchEntries());
        displayItems = tab;
        displayItemsSearchTab = search;
    }

    /**
     * Only two kinds here; Minecraft's CreativeModeTab also has the inventory and hotbar kinds.
     */
    public enum Type { CATEGORY, SEARCH }
    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }
    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {}
    @FunctionalInterface public interface DisplayItemsGenerator { void accept(ItemDisplayParameters parameters, Output output); }
    @FunctionalInterface public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);
        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void accept(ItemLike item) { accept(new ItemStack(item)); }
        default void acceptAll(Collection<ItemStack> stacks) { stacks.forEach(this::accept); }
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {};
        private Type type = Type.CATEGORY;
        public Builder title(Component title) { displayName = title; return this; }
        public Builder icon(Supplier<ItemStack> icon) { iconGenerator = icon; return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { displayItemsGenerator = generator; return this; }
        public Builder type(Type type) { this.type = type; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
