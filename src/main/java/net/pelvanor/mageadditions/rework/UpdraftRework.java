/*
 * Holds the Updraft settings loaded by reload: an enabled flag and an extra upward velocity that
 * reads as 0 while disabled. A null config uses a fresh default config, a non-finite velocity
 * falls back to 0.60, and a negative one is clamped to 0.
 */
package net.pelvanor.mageadditions.rework;

import net.pelvanor.mageadditions.config.UpdraftConfig;

/** Extra upward velocity for Updraft. */
public final class UpdraftRework {
    private static volatile boolean enabled = true;
    private static volatile double extraVerticalVelocity = 0.60D;
    private UpdraftRework() {}
    public static void reload(UpdraftConfig config) {
        UpdraftConfig safe = config == null ? new UpdraftConfig() : config;
        enabled = safe.enabled;
        extraVerticalVelocity = Double.isFinite(safe.extra_vertical_velocity) ? Math.max(0.0D, safe.extra_vertical_velocity) : 0.60D;
    }
    public static boolean enabled() { return enabled; }
    public static double extraVerticalVelocity() { return enabled ? extraVerticalVelocity : 0.0D; }
}
