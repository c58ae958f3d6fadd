/*
 * Holds the server-synced pocket dimension max level, with a revision counter that increases only
 * when the stored value changes, so readers can spot updates by comparing revisions.
 */
package net.pelvanor.mageadditions.client;

import java.util.concurrent.atomic.AtomicInteger;

public final class ClientPocketDimensionLevelState {
    private static volatile int serverMaxLevel = -1;
    private static final AtomicInteger REVISION = new AtomicInteger();

    private ClientPocketDimensionLevelState() {}

    public static void sync(int maxLevel) {
        // A non-positive value becomes -1, meaning no limit is known, and positive values are
        // capped at 1000. Example: 0 gives -1 and 2000 gives 1000.
        int next = maxLevel > 0 ? Math.min(maxLevel, 1_000) : -1;
        if (serverMaxLevel != next) {
            serverMaxLevel = next;
            REVISION.incrementAndGet();
        }
    }

    public static int maxLevel() {
        return serverMaxLevel;
    }

    public static int revision() {
        return REVISION.get();
    }

    public static void clear() {
        sync(-1);
    }
}
