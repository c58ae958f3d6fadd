/*
 * Turns the Iron's Spellbooks firefly swarm into a summon that follows its owner, controlled by
 * FireflySwarmRework settings. When enabled, the constructor hook drops the target the swarm was
 * launched at and, in health mode, gives it the configured health. On each server AI step the
 * swarm is discarded if its owner is gone or in another level; otherwise it keeps or drops its
 * current target, looks for a new one every tenth tick, and follows the owner when idle. A
 * redirect around the damage call keeps a running total of damage dealt, which is saved to and
 * read from NBT, and in budget mode it discards the swarm once the budget is spent. Lifetime and
 * pickability also follow the rework's settings.
 */
package net.pelvanor.mageadditions.mixin;

import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.entity.spells.firefly_swarm.FireflySwarmProjectile;

import java.util.Comparator;
import java.util.UUID;

import net.pelvanor.mageadditions.rework.FireflySwarmRework;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FireflySwarmProjectile.class, remap = false)
public abstract class FireflySwarmEntityMixin {
    /**
     * These three native target fields are always nulled together by clearTarget.
     */
    @Shadow
    UUID targetUUID;

    @Shadow
    Entity cachedTarget;

    @Shadow
    Entity nextTarget;

    /**
     * Health removed from targets so far in damage-budget mode. It is stored under
     * MageAdditionsDamageDealt and is never negative after loading.
     */
    @Unique
    private float mageadditions$damageDealt;

    @Shadow
    public abstract Entity getOwner();

    @Shadow
    public abstract LivingEntity getTarget();

    @Shadow
    public abstract void setTarget(Entity target);

    @Shadow
    protected abstract boolean canHitEntity(Entity target);

    /**
     * Runs after the constructor returns, so the native target assignment has already happened and
     * can be undone.
     */
    @Inject(
            method = "<init>(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;F)V",
            at = @At("RETURN"),
            remap = false
    )
    private void mageadditions$startAsIndependentSummon(Level level, Entity owner, Entity originalTarget, float damage, CallbackInfo ci) {
        if (!FireflySwarmRework.enabled()) {
            return;
        }

        // Drops the original target, so the swarm starts idle and picks targets through the AI
        // step.
        this.mageadditions$clearTarget();
        if (FireflySwarmRework.healthMode()) {
            FireflySwarmProjectile swarm = (FireflySwarmProjectile) (Object) this;
            // Base max health is set before current health because setHealth clamps to the
            // maximum.
            AttributeInstance maxHealth = swarm.getAttribute(Attributes.MAX_HEALTH);
            if (maxHealth != null) {
                maxHealth.setBaseValue(FireflySwarmRework.health());
            }
            swarm.setHealth((float) FireflySwarmRework.health());
        }
    }

    /**
     * Replaces the native 200-tick lifetime in {@code tick} with the one
     * chosen by the rework.
     */
    @ModifyConstant(method = "tick", constant = @Constant(intValue = 200), remap = false)
    private int mageadditions$removeTimedExpiry(int nativeLifetime) {
        return FireflySwarmRework.lifetimeTicks(nativeLifetime);
    }

    /**
     * In health mode the swarm is pickable so that it can be hit.
     */
    @Inject(method = "isPickable", at = @At("HEAD"), cancellable = true, remap = false)
    private void mageadditions$healthModeCanBeHit(CallbackInfoReturnable<Boolean> cir) {
        if (FireflySwarmRework.healthMode()) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Wraps the swarm's damage call: in damage-budget mode the health actually
     * removed from the target is counted, and the swarm is discarded once the
     * budget is spent.
     */
    @Redirect(
            method = "lambda$customServerAiStep$0",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/redspace/ironsspellbooks/damage/DamageSources;applyDamage(Lnet/minecraft/world/entity/Entity;FLnet/minecraft/world/damagesource/DamageSource;)Z"
            ),
            remap = false
    )
    private boolean mageadditions$countDamageBudget(Entity target, float damage, DamageSource source) {
        FireflySwarmProjectile swarm = (FireflySwarmProjectile) (Object) this;
        // Once the budget is spent, further hits are skipped and reported as not applied.
        if (FireflySwarmRework.damageBudgetMode() && this.mageadditions$damageDealt >= FireflySwarmRework.damageBudget()) {
            return false;
        }

        // Health is read before the hit so that the real loss can be measured. Damage that is
        // absorbed or resisted therefore counts as zero, while non-living targets count the raw
        // damage.
        float beforeHealth = target instanceof LivingEntity living ? living.getHealth() : 0.0F;
        boolean applied = DamageSources.applyDamage(target, damage, source);
        if (applied && FireflySwarmRework.damageBudgetMode()) {
            float dealt = damage;
            if (target instanceof LivingEntity living) {
                // For example, a target at 6 health hit for 10 adds 6, and an armoured target that
                // drops from 20 to 17 adds 3.
                dealt = Math.max(0.0F, beforeHealth - living.getHealth());
            }
            this.mageadditions$damageDealt += dealt;
            // The swarm is discarded on the hit that reaches the budget, so the total can
            // overshoot the budget by less than that one hit.
            if (this.mageadditions$damageDealt >= FireflySwarmRework.damageBudget()) {
                swarm.discard();
            }
        }
        return applied;
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"), remap = false)
    private void mageadditions$saveDamageBudget(CompoundTag tag, CallbackInfo ci) {
        tag.putFloat("MageAdditionsDamageDealt", mageadditions$damageDealt);
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"), remap = false)
    private void mageadditions$loadDamageBudget(CompoundTag tag, CallbackInfo ci) {
        if (tag.contains("MageAdditionsDamageDealt")) {
            // Clamped at zero so that a negative stored value cannot enlarge the remaining budget.
            this.mageadditions$damageDealt = Math.max(0.0F, tag.getFloat("MageAdditionsDamageDealt"));
        }
    }

    /**
     * Runs at HEAD, before the native AI step, so that the target cleared or chosen here is
     * already in place during that step on the same tick.
     */
    @Inject(method = "customServerAiStep", at = @At("HEAD"), remap = false)
    private void mageadditions$summonAi(CallbackInfo ci) {
        if (!FireflySwarmRework.enabled()) {
            return;
        }

        FireflySwarmProjectile swarm = (FireflySwarmProjectile) (Object) this;
        Entity rawOwner = this.getOwner();
        // The swarm is discarded when its owner is not living, has been removed, or is in another
        // level, since it then has no one to follow or defend.
        if (!(rawOwner instanceof LivingEntity owner) || rawOwner.isRemoved() || rawOwner.level() != swarm.level()) {
            swarm.discard();
            return;
        }

        double aggroRange = FireflySwarmRework.aggroRange();
        // A target is kept out to 1.5 times the aggro range, because 2.25 is 1.5 squared; with an
        // aggro range of 16, that is 24 blocks from the owner. This keeps a target that steps just
        // outside the range from being dropped.
        double maxTargetDistanceSqr = aggroRange * aggroRange * 2.25D;
        LivingEntity current = this.getTarget();
        if (current != null && (!current.isAlive()
                || !this.canHitEntity(current)
                || current.distanceToSqr(owner) > maxTargetDistanceSqr)) {
            this.mageadditions$clearTarget();
            current = null;
        }

        // An idle swarm searches only on ticks divisible by 10, which is at most twice a second.
        if (current == null && swarm.tickCount % 10 == 0) {
            // What the owner last attacked comes first, then what last attacked the owner, and
            // only then the nearest hostile.
            LivingEntity chosen = this.mageadditions$combatPriority(owner, aggroRange);
            if (chosen == null) {
                // The fallback takes, from a box inflated by the aggro range around the owner, the
                // qualifying entity closest to the owner, not the one closest to the swarm.
                chosen = swarm.level().getEntitiesOfClass(
                                LivingEntity.class,
                                owner.getBoundingBox().inflate(aggroRange),
                                candidate -> this.mageadditions$isAutonomousEnemy(owner, candidate)
                        ).stream()
                        .min(Comparator.comparingDouble(owner::distanceToSqr))
                        .orElse(null);
            }
            if (chosen != null) {
                this.setTarget(chosen);
                current = chosen;
            }
        }

        // While there is a target, the owner-follow logic below is skipped.
        if (current != null) {
            return;
        }

        double followDistance = FireflySwarmRework.followDistance();
        double distanceToOwnerSqr = swarm.distanceToSqr(owner);
        // Beyond max(20, 2 × aggroRange) the swarm is snapped to three quarters of the owner's
        // height and its motion is stopped; for example, an aggro range of 8 gives 20 blocks and a
        // range of 16 gives 32.
        double emergencyDistance = Math.max(20.0D, aggroRange * 2.0D);
        if (distanceToOwnerSqr > emergencyDistance * emergencyDistance) {
            swarm.setPos(owner.getX(), owner.getY() + owner.getBbHeight() * 0.75D, owner.getZ());
            swarm.setDeltaMovement(0.0D, 0.0D, 0.0D);
            swarm.getNavigation().stop();
        } else if (distanceToOwnerSqr > followDistance * followDistance) {
            // Between the follow distance and the emergency distance the swarm paths toward the
            // owner at speed modifier 1.4, and inside the follow distance it stops.
            swarm.getNavigation().moveTo(owner, 1.4D);
        } else {
            swarm.getNavigation().stop();
        }
    }

    /**
     * Returns null when neither recent combat partner qualifies.
     */
    private LivingEntity mageadditions$combatPriority(LivingEntity owner, double aggroRange) {
        LivingEntity attackedByOwner = owner.getLastHurtMob();
        if (this.mageadditions$isPriorityTarget(owner, attackedByOwner, aggroRange)) {
            return attackedByOwner;
        }
        LivingEntity attackedOwner = owner.getLastHurtByMob();
        if (this.mageadditions$isPriorityTarget(owner, attackedOwner, aggroRange)) {
            return attackedOwner;
        }
        return null;
    }

    /**
     * Uses the plain aggro range rather than the 1.5-times keep range, so a priority target must
     * be close to the owner.
     */
    private boolean mageadditions$isPriorityTarget(LivingEntity owner, LivingEntity candidate, double aggroRange) {
        return candidate != null
                && candidate.isAlive()
                && candidate.distanceToSqr(owner) <= aggroRange * aggroRange
                && this.canHitEntity(candidate);
    }

    /**
     * Players qualify only outside creative and spectator mode, and other mobs only if they
     * implement Enemy, so this search never picks neutral or passive mobs.
     */
    private boolean mageadditions$isAutonomousEnemy(LivingEntity owner, LivingEntity candidate) {
        if (candidate == null || candidate == owner || !candidate.isAlive() || !this.canHitEntity(candidate)) {
            return false;
        }
        if (candidate instanceof Player player) {
            return !player.isCreative() && !player.isSpectator();
        }
        return candidate instanceof Enemy;
    }

    /**
     * Nulls the UUID, the cached entity and the pending next target together, so none of them
     * keeps a reference to the old target.
     */
    @Unique
    private void mageadditions$clearTarget() {
        this.targetUUID = null;
        this.cachedTarget = null;
        this.nextTarget = null;
    }
}
