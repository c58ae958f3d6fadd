/*
 * Keeps the Firefly Swarm rework settings in one immutable snapshot that reload swaps in whole and
 * every accessor reads, and uses them to decide how a swarm takes damage. While enabled, swarms
 * get an unlimited lifetime. In damage-budget mode every hit on a swarm is cancelled, while in
 * health mode only hits from the owner, or from an entity counted as friendly fire with the owner,
 * are cancelled. Until reload runs, the defaults apply with the rework switched on.
 */
package net.pelvanor.mageadditions.rework;

import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.entity.spells.firefly_swarm.FireflySwarmProjectile;

import net.pelvanor.mageadditions.config.FireflySwarmConfig;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Runtime state and event decisions for the optional Firefly Swarm rework.
 *
 * <p>Holds whether insects live indefinitely, which lifespan mode applies, the damage/health budget,
 * the aggro range and the follow distance.</p>
 */
public final class FireflySwarmRework {
    /**
     * Replaced as a whole record rather than field by field, so a reader never mixes values from
     * two different reloads.
     */
    private static volatile Settings settings = Settings.defaults();

    private FireflySwarmRework() {
    }

    public static void reload(FireflySwarmConfig config) {
        // A null config falls back to a freshly built config object, then each number is clamped,
        // and non-finite values take the fallback; e.g. a damage budget of 50000 becomes 10000 and
        // NaN becomes 40.
        final FireflySwarmConfig safe = config == null ? new FireflySwarmConfig() : config;
        settings = new Settings(
                safe.enabled,
                LifespanMode.parse(safe.lifespan_mode),
                clampFinite(safe.damage_budget, 1.0, 10_000.0, 40.0),
                clampFinite(safe.health, 1.0, 1_000.0, 20.0),
                clampFinite(safe.aggro_range, 2.0, 64.0, 12.0),
                clampFinite(safe.follow_distance, 1.0, 16.0, 4.0));
    }

    public static boolean enabled() {
        return settings.enabled();
    }

    public static int lifetimeTicks(int nativeTicks) {
        // Either mode yields Integer.MAX_VALUE, so the native lifetime applies only when the
        // rework is off.
        return enabled() ? Integer.MAX_VALUE : nativeTicks;
    }

    public static boolean damageBudgetMode() {
        // Copied to a local so the enabled flag and the mode come from the same snapshot even if
        // reload runs in between.
        final Settings current = settings;
        return current.enabled() && current.lifespanMode() == LifespanMode.DAMAGE;
    }

    public static boolean healthMode() {
        final Settings current = settings;
        return current.enabled() && current.lifespanMode() == LifespanMode.HEALTH;
    }

    public static double damageBudget() {
        return settings.damageBudget();
    }

    public static double health() {
        return settings.health();
    }

    public static double aggroRange() {
        return settings.aggroRange();
    }

    public static double followDistance() {
        return settings.followDistance();
    }

    public static String lifespanModeId() {
        return settings.lifespanMode().id;
    }

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof FireflySwarmProjectile swarm) || !enabled()) {
            return;
        }
        if (damageBudgetMode()) {
            // In damage-budget mode incoming damage never reduces the swarm's health.
            event.setCanceled(true);
            return;
        }
        final Entity owner = swarm.getOwner();
        // The causing entity is preferred, and the direct entity is used when the source has none.
        Entity attacker = event.getSource().getEntity();
        if (attacker == null) {
            attacker = event.getSource().getDirectEntity();
        }
        // With no owner or no attacker nothing is cancelled, so damage without an entity still
        // lands in health mode.
        if (owner != null && attacker != null
                && (attacker == owner || DamageSources.isFriendlyFireBetween(owner, attacker))) {
            event.setCanceled(true);
        }
    }

    private static double clampFinite(double value, double min, double max, double fallback) {
        return Double.isFinite(value) ? Math.max(min, Math.min(max, value)) : fallback;
    }

    private record Settings(boolean enabled, LifespanMode lifespanMode, double damageBudget, double health,
                            double aggroRange, double followDistance) {
        static Settings defaults() {
            return new Settings(true, LifespanMode.DAMAGE, 40.0, 20.0, 12.0, 4.0);
        }
    }

    private enum LifespanMode {
        DAMAGE("damage"),
        HEALTH("health");

        final String id;

        LifespanMode(String id) {
            this.id = id;
        }

        static LifespanMode parse(String raw) {
            // Only a trimmed, case-insensitive match of "health" selects HEALTH, e.g. " Health "
            // does; null, blank or any other text gives DAMAGE.
            return raw != null && raw.trim().equalsIgnoreCase("health") ? HEALTH : DAMAGE;
        }
    }
}
