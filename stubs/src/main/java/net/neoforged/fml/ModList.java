// Stand-in for FML's ModList (stubs/): loaded mod ids (settable) and the constructed mods' containers, in order.
package net.neoforged.fml;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
    public Set<String> loadedIds() { return loaded; }
    public void forEachModContainer(BiConsumer<String, ModContainer> action) { containers.forEach(action); }
    void add(ModContainer container) { containers.put(container.getModId(), container); loaded.add(container.getModId()); }
}
