// Stand-in for Minecraft's CreativeModeTabs (stubs/): the search tab and the cached build parameters of all tabs.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;

public class CreativeModeTabs {
    /**
     * Only the search tab is registered here; Minecraft's CreativeModeTabs also registers the
     * building, combat, inventory, hotbar and other vanilla tabs.
     */
    private static final CreativeModeTab SEARCH = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("search"),
            CreativeModeTab.builder().title(Component.translatable("itemGroup.search")).type(CreativeModeTab.Type.SEARCH).displayItems((parameters, output) -> {
                Set<ItemStack> all = ItemStackLinkedSet.createTypeAndComponentsSet();
                for (CreativeModeTab tab : allTabs()) if (tab.getType() != CreativeModeTab.Type.SEARCH) all.addAll(tab.getSearchTabDisplayItems());
                output.acceptAll(all);
            }).build());
    private static CreativeModeTab.ItemDisplayParameters CACHED_PARAMETERS;

    public static CreativeModeTab searchTab() { return SEARCH; }
    public static List<CreativeModeTab> allTabs() { return BuiltInRegistries.CREATIVE_MODE_TAB.stream().toList(); }
    public static boolean tryRebuildTabContents(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(enabledFeatures, hasPermissions, holders);
        if (parameters.equals(CACHED_PARAMETERS)) return false;
        CACHED_PARAMETERS = parameters;
        for (CreativeModeTab tab : allTabs()) if (tab != SEARCH) tab.buildContents(parameters);
        SEARCH.buildContents(parameters);
        return true;
    }
}
