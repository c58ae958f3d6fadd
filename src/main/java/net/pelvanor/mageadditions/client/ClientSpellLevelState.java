/*
 * Maps spell resource locations to clamped max levels. sync, get and clear form its interface, and
 * revision increases whenever an entry is added or changed or a non-empty map is emptied, so
 * readers can detect changes cheaply.
 */
package net.pelvanor.mageadditions.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;

/**
 * Client cache of server-synced custom maximum spell levels.
 * A missing entry reads as -1, meaning no custom bound is known.
 */
public final class ClientSpellLevelState {
    private static final Map<ResourceLocation, Integer> LEVELS = new ConcurrentHashMap<>();
    private static final AtomicInteger REVISION = new AtomicInteger();

    private ClientSpellLevelState() {
    }

    public static void sync(ResourceLocation spell, int maxLevel) {
        if (spell == null) {
            return;
        }
        // Values are clamped to 1..1000, so 0 stores 1 and 5000 stores 1000.
        int level = Math.min(1_000, Math.max(1, maxLevel));
        Integer previous = LEVELS.put(spell, level);
        // The Integer is unboxed for this comparison, so values are compared and not references.
        // Re-syncing an equal value leaves the revision unchanged.
        if (previous == null || previous != level) {
            REVISION.incrementAndGet();
        }
    }

    public static int get(ResourceLocation spell) {
        return LEVELS.getOrDefault(spell, -1);
    }

    public static int revision() {
        return REVISION.get();
    }

    public static void clear() {
        if (!LEVELS.isEmpty()) {
            LEVELS.clear();
            REVISION.incrementAndGet();
        }
    }
}
