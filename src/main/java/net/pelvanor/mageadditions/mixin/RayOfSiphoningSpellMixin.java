/*
 * Mixins into the Ray of Siphoning spell reshape its targeting and damage, with
 * RayOfSiphoningRework supplying every number and decision. Inside onCast, the raycast's
 * bounding-box inflation is widened, and the hit from either RaycastBuilder.build or
 * Utils.raycastForEntity is routed through resolveRaycast so the rework picks the target. Each
 * damage pulse is scaled by a ramp multiplier and a pulse scale, with the target's hurt cooldown
 * cleared only for that call. The tick damage and the range the spell returns are rescaled as they
 * are returned. The injectors marked require = 0 do nothing if their target call is absent.
 */
package net.pelvanor.mageadditions.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.util.RaycastBuilder;
import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.function.Predicate;

import net.pelvanor.mageadditions.rework.RayOfSiphoningRework;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "io.redspace.ironsspellbooks.spells.blood.RayOfSiphoningSpell", remap = false)
public abstract class RayOfSiphoningSpellMixin {
    @ModifyArg(
            method = "onCast",
            at = @At(value = "INVOKE", target = "Lio/redspace/ironsspellbooks/api/util/RaycastBuilder;bbInflation(F)Lio/redspace/ironsspellbooks/api/util/RaycastBuilder;"),
            index = 0,
            remap = false,
            require = 0
    )
    private float mageadditions$widerAcquisition(float original) {
        // The original inflation goes to the rework, and whatever it returns becomes the raycast's
        // bounding-box inflation.
        return RayOfSiphoningRework.acquisitionInflation(original);
    }

    @WrapOperation(
            method = "onCast",
            at = @At(value = "INVOKE", target = "Lio/redspace/ironsspellbooks/api/util/RaycastBuilder;build()Lnet/minecraft/world/phys/HitResult;"),
            remap = false,
            require = 0
    )
    private HitResult mageadditions$followAcquiredTarget(
            RaycastBuilder raycast,
            Operation<HitResult> original,
            Level level,
            int spellLevel,
            LivingEntity caster,
            CastSource source,
            MagicData data
    ) {
        // The spell's own raycast still runs first. Its hit, together with the level and caster,
        // is handed to the rework, which decides which hit onCast sees. The other onCast
        // parameters are captured only to reach the level and caster.
        HitResult direct = original.call(raycast);
        return RayOfSiphoningRework.resolveRaycast(level, caster, direct);
    }

    @Redirect(
            method = "onCast",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/redspace/ironsspellbooks/api/util/Utils;raycastForEntity(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;ZFLjava/util/function/Predicate;)Lnet/minecraft/world/phys/HitResult;"
            ),
            require = 0,
            remap = false
    )
    private HitResult mageadditions$stickySiphonTarget(
            Level level,
            Entity caster,
            Vec3 start,
            Vec3 end,
            boolean checkBlocks,
            float inflate,
            Predicate<Entity> predicate
    ) {
        // The original utility raycast is never called here. All of its arguments are forwarded,
        // so the rework can run its own raycast with the same start, end, block check, inflation
        // and filter.
        return RayOfSiphoningRework.resolveRaycast(level, caster, start, end, checkBlocks, inflate, predicate);
    }

    @Redirect(
            method = "onCast",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/redspace/ironsspellbooks/damage/DamageSources;applyDamage(Lnet/minecraft/world/entity/Entity;FLnet/minecraft/world/damagesource/DamageSource;)Z"
            ),
            remap = false
    )
    private boolean mageadditions$smoothRampingDrain(Entity target, float damage, DamageSource source) {
        // With the rework disabled, damage is applied exactly as the spell asked.
        if (!RayOfSiphoningRework.enabled()) {
            return DamageSources.applyDamage(target, damage, source);
        }

        Entity caster = source.getEntity();
        float pulseScale = RayOfSiphoningRework.damagePulseScale(caster);
        // A non-positive pulse scale skips this pulse entirely: no damage is dealt, yet true is
        // returned as if the hit landed.
        if (pulseScale <= 0.0F) {
            return true;
        }

        // Example: base damage 2.0 with a ramp of 1.5 and a pulse scale of 0.5 gives 2.0 × 1.5 ×
        // 0.5 = 1.5 damage.
        float scaledDamage = damage * RayOfSiphoningRework.rampMultiplier(caster) * pulseScale;
        if (target instanceof LivingEntity livingTarget) {
            LivingEntityHurtStateAccessor hurtState = (LivingEntityHurtStateAccessor) livingTarget;
            // The hurt-related fields and lastHurt are snapshotted here and put back in the
            // finally block, even if applyDamage throws. This keeps cooldowns from other damage
            // sources as they were.
            int previousInvulnerableTime = livingTarget.invulnerableTime;
            int previousHurtTime = livingTarget.hurtTime;
            int previousHurtDuration = livingTarget.hurtDuration;
            float previousLastHurt = hurtState.mageadditions$getLastHurt();

            try {
                // Clear invulnerability frames so fast pulses are not blocked; the previous state is restored afterwards.
                livingTarget.invulnerableTime = 0;
                livingTarget.hurtTime = 0;
                livingTarget.hurtDuration = 0;
                return DamageSources.applyDamage(livingTarget, scaledDamage, source);
            } finally {
                livingTarget.invulnerableTime = previousInvulnerableTime;
                livingTarget.hurtTime = previousHurtTime;
                livingTarget.hurtDuration = previousHurtDuration;
                hurtState.mageadditions$setLastHurt(previousLastHurt);
            }
        }

        // Non-living targets have no hurt-cooldown fields, so they take the scaled damage
        // directly.
        return DamageSources.applyDamage(target, scaledDamage, source);
    }

    @Inject(method = "getTickDamage", at = @At("RETURN"), cancellable = true, remap = false)
    private void mageadditions$baseDrainBuff(int spellLevel, LivingEntity caster, CallbackInfoReturnable<Float> cir) {
        if (RayOfSiphoningRework.enabled()) {
            // Only the spell's own tick damage is multiplied, and only while the rework is
            // enabled.
            cir.setReturnValue(cir.getReturnValue() * RayOfSiphoningRework.baseDamageMultiplier());
        }
    }

    @Inject(method = "getRange", at = @At("RETURN"), cancellable = true, remap = false)
    private static void mageadditions$longerSiphonRange(int spellLevel, CallbackInfoReturnable<Float> cir) {
        // Unlike the damage hooks, this does not check enabled(); the rework's range method
        // receives the spell's range in every case.
        cir.setReturnValue(RayOfSiphoningRework.range(cir.getReturnValue()));
    }
}
