/*
 * Keeps server-synced enabled flags keyed by spell id string and answers isEnabled for the
 * creative refresh and filter code. VISIBILITY_REVISION increases only when a flag is added or
 * flipped, or a non-empty map is cleared, so readers can tell when visibility changed. Clearing
 * makes every spell fall back to local config again.
 */
package net.pelvanor.mageadditions.client;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.pelvanor.mageadditions.compat.irons.IronsSpellConfigBridge;
import net.pelvanor.mageadditions.config.CastTimeOverrides;

/**
 * Client-side cache of the server's synced spell enabled flags.
 *
 * A synced value is used whenever available; otherwise the local config of
 * this mod or of IronsSpellbooks decides.
 */
public final class ClientSpellVisibilityState {
    private static final Map<String, Boolean> SERVER_ENABLED = new ConcurrentHashMap<>();
    private static final AtomicInteger VISIBILITY_REVISION = new AtomicInteger();

    private ClientSpellVisibilityState() {
    }

    public static void sync(String spellId, boolean enabled) {
        if (spellId != null) {
            Boolean previous = SERVER_ENABLED.put(spellId, enabled);
            // previous is unboxed for the comparison, so re-sending the same flag does not bump
            // the revision.
            if (previous == null || previous != enabled) {
                VISIBILITY_REVISION.incrementAndGet();
            }
        }
    }

    public static void clear() {
        if (!SERVER_ENABLED.isEmpty()) {
            SERVER_ENABLED.clear();
            VISIBILITY_REVISION.incrementAndGet();
        }
    }

    public static int revision() {
        return VISIBILITY_REVISION.get();
    }

    /**
     * A null spell counts as enabled, so callers never hide anything for it.
     */
    public static boolean isEnabled(AbstractSpell spell) {
        if (spell == null) {
            return true;
        }
        Boolean serverValue = SERVER_ENABLED.get(spell.getSpellId());
        if (serverValue != null) {
            return serverValue;
        }
        // Without a server value, spells in this mod's namespace are decided by
        // CastTimeOverrides.customSpellUsable, and all other spells by the IronsSpellbooks config
        // read through the bridge.
        if ("mageadditions".equals(spell.getSpellResource().getNamespace())) {
            return CastTimeOverrides.customSpellUsable(spell);
        }
        return IronsSpellConfigBridge.read(spell).enabled();
    }
}
