/*
 * Keeps one tether per caster for Ray of Siphoning. A raycast that hits a living target in range
 * and in line of sight locks the caster onto that target. Later raycasts are redirected to the
 * locked target while it stays valid and the caster keeps casting at least every 3 ticks.
 * rampMultiplier and damagePulseScale read the same TETHERS map that resolveRaycast writes, so a
 * caster with no tether gets 1. reload swaps in a new Settings record, and while disabled the
 * range, base multiplier and inflation fall back to their native values.
 */
package net.pelvanor.mageadditions.rework;

import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.pelvanor.mageadditions.config.RayOfSiphoningConfig;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Ray of Siphoning retuning: range, damage ramp and target tethering. */
public final class RayOfSiphoningRework {
    /**
     * Keyed by caster UUID. Entries are dropped when they go stale or invalid, and all entries are
     * cleared when reload disables the rework.
     */
    private static final Map<UUID, TetherState> TETHERS = new HashMap<>();
    private static final int NATIVE_REPEAT_DAMAGE_INTERVAL_TICKS = 10;
    /**
     * The ratio to the native interval, 2 / 10 = 0.2, is the damage share each let-through pulse
     * carries.
     */
    private static final int DAMAGE_PULSE_INTERVAL_TICKS = 2;
    private static final float ACQUISITION_INFLATE = 0.65f;
    /**
     * Replaced as a whole record, so a reader never sees fields from two different reloads.
     */
    private static volatile Settings settings = Settings.defaults();

    private static final class TetherState {
        /**
         * lockStartTick is fixed at acquisition and drives the ramp. lastCastTick is refreshed on
         * each redirected raycast, and lastDamagePulseTick gates damagePulseScale.
         */
        final UUID targetId; final long lockStartTick; long lastCastTick; long lastDamagePulseTick;
        private TetherState(UUID targetId, long lockStartTick, long lastCastTick, long lastDamagePulseTick) {
            this.targetId = targetId; this.lockStartTick = lockStartTick; this.lastCastTick = lastCastTick; this.lastDamagePulseTick = lastDamagePulseTick;
        }
    }

    private record Settings(boolean enabled, double baseDamageMultiplier, double maxDamageMultiplier, double rampSeconds, double range, boolean slowTarget) {
        static Settings defaults() { return new Settings(true, 1.75D, 3.50D, 1.50D, 16.0D, true); }
    }

    private RayOfSiphoningRework() {}

    /**
     * A null config is replaced by a fresh default config. A non-finite value falls back to its
     * default, and a finite value is raised to its minimum: 0, or 1 for range. Disabling clears
     * every tether, so no lock outlives the disable.
     */
    public static void reload(RayOfSiphoningConfig config) {
        RayOfSiphoningConfig safe = config == null ? new RayOfSiphoningConfig() : config;
        settings = new Settings(safe.enabled, finiteAtLeast(safe.base_damage_multiplier, 0.0D, 1.75D), finiteAtLeast(safe.max_damage_multiplier, 0.0D, 3.50D), finiteAtLeast(safe.ramp_seconds, 0.0D, 1.50D), finiteAtLeast(safe.range, 1.0D, 16.0D), safe.slow_target);
        if (!settings.enabled) TETHERS.clear();
    }

    public static boolean enabled() { return settings.enabled; }
    public static float range(float nativeRange) { return enabled() ? (float) settings.range : nativeRange; }
    public static float baseDamageMultiplier() { return enabled() ? (float) settings.baseDamageMultiplier : 1.0F; }

    /**
     * With the defaults (base 1.75, max 3.5, ramp 1.5 s = 30 ticks), 15 ticks after lock the
     * progress is 0.5 and the total is 2.625, so this returns 2.625 / 1.75 = 1.5. A tether that
     * has gone stale is removed here as well.
     */
    public static float rampMultiplier(Entity caster) {
        if (!enabled() || caster == null) return 1.0F;
        TetherState state = TETHERS.get(caster.getUUID());
        if (state == null) return 1.0F;
        long now = caster.level().getGameTime();
        // A tether not refreshed for more than 3 ticks is dropped.
        if (now - state.lastCastTick > 3L) { TETHERS.remove(caster.getUUID()); return 1.0F; }
        // Flooring base keeps the division below finite, and raising max to base keeps the ramp
        // from going downward.
        double base = Math.max(0.0001D, settings.baseDamageMultiplier);
        double max = Math.max(base, settings.maxDamageMultiplier);
        // Rounded to whole ticks and kept at least 1, so a ramp_seconds of 0 reaches the full
        // maximum one tick after lock.
        int rampTicks = Math.max(1, (int) Math.round(settings.rampSeconds * 20.0D));
        double progress = Math.max(0.0D, Math.min(1.0D, (now - state.lockStartTick) / (double) rampTicks));
        double totalMultiplier = base + (max - base) * progress;
        // Expressed relative to the base multiplier, which is applied separately.
        return (float) (totalMultiplier / base);
    }

    /**
     * Native damage repeats every NATIVE_REPEAT_DAMAGE_INTERVAL_TICKS. While tethered, a pulse is let
     * through at most every DAMAGE_PULSE_INTERVAL_TICKS, scaled to its share of a native hit;
     * pulses in between are suppressed.
     */
    public static float damagePulseScale(Entity caster) {
        if (!enabled() || caster == null) return 1.0F;
        TetherState state = TETHERS.get(caster.getUUID());
        if (state == null) return 1.0F;
        long now = caster.level().getGameTime();
        // Calls within 2 ticks of the last pulse get 0. The first call after a lock passes,
        // because resolveRaycast seeds lastDamagePulseTick two ticks back.
        if (now - state.lastDamagePulseTick < DAMAGE_PULSE_INTERVAL_TICKS) return 0.0F;
        state.lastDamagePulseTick = now;
        // Returns 0.2, so the five pulses in one 10-tick native interval add up to one native hit.
        return DAMAGE_PULSE_INTERVAL_TICKS / (float) NATIVE_REPEAT_DAMAGE_INTERVAL_TICKS;
    }

    /** Widens the acquisition hitbox to at least ACQUISITION_INFLATE. */
    public static float acquisitionInflation(float original) { return enabled() ? Math.max(original, ACQUISITION_INFLATE) : original; }

    /**
     * Redirects the ray at the locked target while the tether holds; otherwise a valid
     * direct hit starts a new tether.
     */
    public static HitResult resolveRaycast(Level level, Entity caster, Vec3 start, Vec3 end, boolean checkBlocks, float inflate, Predicate<Entity> predicate) {
        // The direct ray uses the widened hitbox, then tether resolution may replace its result.
        HitResult direct = Utils.raycastForEntity(level, caster, start, end, checkBlocks, acquisitionInflation(inflate), predicate);
        return resolveRaycast(level, caster, direct);
    }

    public static HitResult resolveRaycast(Level level, Entity caster, HitResult direct) {
        // Only a server-side living caster is tethered. Anything else gets the direct hit back
        // unchanged.
        if (!enabled() || level.isClientSide() || !(caster instanceof LivingEntity livingCaster) || !(level instanceof ServerLevel serverLevel)) return direct;
        long now = level.getGameTime();
        UUID casterId = caster.getUUID();
        TetherState state = TETHERS.get(casterId);
        // The tether is treated as stale if game time went backwards or more than 3 ticks passed
        // since the last cast.
        if (state != null && (now < state.lastCastTick || now - state.lastCastTick > 3L)) { TETHERS.remove(casterId); state = null; }
        if (state != null) {
            Entity locked = serverLevel.getEntity(state.targetId);
            // The locked target must still be alive, not the caster, in this level, hittable,
            // within range (compared squared) and in the caster's line of sight.
            if (locked instanceof LivingEntity target && target.isAlive() && target != caster && target.level() == level && target.canBeHitByProjectile()
                    && livingCaster.getEyePosition().distanceToSqr(target.getBoundingBox().getCenter()) <= settings.range * settings.range
                    && livingCaster.hasLineOfSight(target)) {
                // Aims at the target's box centre, wherever the direct ray pointed.
                state.lastCastTick = now; applySlow(target); return new EntityHitResult(target, target.getBoundingBox().getCenter());
            }
            // An invalid lock is dropped, then control falls through, so this same call's direct
            // hit can start a new tether.
            TETHERS.remove(casterId);
        }
        // Uses the same checks as the locked case except the same-level test.
        if (direct instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity target
                && target.isAlive() && target != caster && target.canBeHitByProjectile() && livingCaster.hasLineOfSight(target)
                && livingCaster.getEyePosition().distanceToSqr(target.getBoundingBox().getCenter()) <= settings.range * settings.range) {
            // lockStartTick and lastCastTick are both set to now, and the pulse tick is set two
            // ticks back so the first pulse is let through.
            TETHERS.put(casterId, new TetherState(target.getUUID(), now, now, now - DAMAGE_PULSE_INTERVAL_TICKS));
            applySlow(target);
        }
        // Starting a tether does not change this call's result. Redirection begins on the next
        // call.
        return direct;
    }

    /** Keeps a short Slowness effect on the tethered target when enabled. */
    private static void applySlow(LivingEntity target) { if (settings.slowTarget) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 0, false, true, true)); }

    /**
     * These accessors return the raw settings even while the rework is disabled.
     */
    public static double configuredBaseDamageMultiplier() { return settings.baseDamageMultiplier; }
    public static double configuredMaxDamageMultiplier() { return settings.maxDamageMultiplier; }
    public static double configuredRampSeconds() { return settings.rampSeconds; }
    public static double configuredRange() { return settings.range; }
    public static boolean configuredSlowTarget() { return settings.slowTarget; }
    /**
     * For example, a range of 0.5 becomes 1.0, while NaN or infinity becomes the fallback, 16.0.
     */
    private static double finiteAtLeast(double value, double minimum, double fallback) { return Double.isFinite(value) ? Math.max(minimum, value) : fallback; }
}
