/*
 * Holds the Ice Tomb rework settings as one immutable snapshot swapped in by reload, and derives
 * from it the tomb's health for a spell level and the scaled healing amount. Until reload runs,
 * the defaults apply with the rework enabled.
 */
package net.pelvanor.mageadditions.rework;

import net.pelvanor.mageadditions.config.IceTombConfig;

/**
 * Health formula and healing multiplier for the optional Ice Tomb rework.
 */
public final class IceTombRework {
    private static volatile Settings settings = Settings.defaults();

    private IceTombRework() {
    }

    public static void reload(IceTombConfig config) {
        final IceTombConfig safe = config == null ? new IceTombConfig() : config;
        // Non-finite values take the fallback and other values are raised to the minimum, e.g. a
        // negative per-level health becomes 0; no upper bound is applied.
        settings = new Settings(
                safe.enabled,
                finiteAtLeast(safe.base_health, 1.0, 10.0),
                finiteAtLeast(safe.health_per_level, 0.0, 5.0),
                finiteAtLeast(safe.healing_multiplier, 0.0, 2.0));
    }

    public static boolean enabled() {
        return settings.enabled();
    }

    public static float maxHealth(int spellLevel) {
        // Levels below 1 count as 1, so base health is the lowest result; with defaults, level 3
        // gives 10 + 2 * 5 = 20. This does not check enabled.
        final int level = Math.max(1, spellLevel);
        return (float) (settings.baseHealth() + (level - 1) * settings.healthPerLevel());
    }

    public static float applyHealingMultiplier(float nativeHealing) {
        // Only applied while enabled, e.g. 4 healing becomes 8 with the default multiplier of 2.
        return enabled() ? (float) (nativeHealing * settings.healingMultiplier()) : nativeHealing;
    }

    public static double baseHealth() {
        return settings.baseHealth();
    }

    public static double healthPerLevel() {
        return settings.healthPerLevel();
    }

    public static double healingMultiplier() {
        return settings.healingMultiplier();
    }

    private static double finiteAtLeast(double value, double minimum, double fallback) {
        return Double.isFinite(value) ? Math.max(minimum, value) : fallback;
    }

    private record Settings(boolean enabled, double baseHealth, double healthPerLevel, double healingMultiplier) {
        static Settings defaults() {
            return new Settings(true, 10.0, 5.0, 2.0);
        }
    }
}
