// Stand-in for NeoForge's CreativeModeTabSearchRegistry (stubs/): one name and one tag search key per searchable tab.
package net.neoforged.neoforge.client;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.multiplayer.SessionSearchTrees;
import net.minecraft.world.item.CreativeModeTab;

public final class CreativeModeTabSearchRegistry {
    private static final Map<CreativeModeTab, SessionSearchTrees.Key> NAME_KEYS = new HashMap<>(), TAG_KEYS = new HashMap<>();
    public static SessionSearchTrees.Key getNameSearchKey(CreativeModeTab tab) { return key(NAME_KEYS, tab); }
    public static SessionSearchTrees.Key getTagSearchKey(CreativeModeTab tab) { return key(TAG_KEYS, tab); }
    private static SessionSearchTrees.Key key(Map<CreativeModeTab, SessionSearchTrees.Key> keys, CreativeModeTab tab) {
        return tab.hasSearchBar() ? keys.computeIfAbsent(tab, t -> new SessionSearchTrees.Key()) : null;
    }
}
