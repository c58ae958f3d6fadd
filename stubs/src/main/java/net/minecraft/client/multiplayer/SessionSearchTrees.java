// Stand-in for Minecraft's SessionSearchTrees (stubs/): the creative search lists per key, searched by item name.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public class SessionSearchTrees {
    private final Map<Key, List<ItemStack>> tooltips = new HashMap<>(), tags = new HashMap<>();

    public void updateCreativeTooltips(HolderLookup.Provider registries, List<ItemStack> stacks, Key key) { tooltips.put(key, List.copyOf(stacks)); }
    public void updateCreativeTags(List<ItemStack> stacks, Key key) { tags.put(key, List.copyOf(stacks)); }
    /**
     * Only hover names are matched here, not the tooltip lines and item ids the game indexes, and
     * the query is not lowercased.
     */
    public List<ItemStack> search(Key key, String query) {
        return tooltips.getOrDefault(key, List.of()).stream()
                .filter(s -> s.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)).toList();
    }

    public static class Key {}
}
