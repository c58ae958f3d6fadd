/*
 * After Aeromancy's Updraft recast finishes, pushes each living target further upward and weakens
 * one specific slowness effect, but only when UpdraftRework is enabled and the cast data holds
 * multiple targets. Targets are stored as UUIDs and looked up in the caster's server level.
 * Targets that are missing, not living, or dead are skipped.
 */
package net.pelvanor.mageadditions.mixin;

import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;
import io.redspace.ironsspellbooks.capabilities.magic.MultiTargetEntityCastData;
import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.capabilities.magic.RecastResult;

import java.util.UUID;

import net.pelvanor.mageadditions.rework.UpdraftRework;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.snackpirate.aeromancy.spells.updraft.UpdraftSpell", remap = false)
public abstract class UpdraftSpellMixin {
    @Inject(method = "onRecastFinished", at = @At("TAIL"), remap = false)
    private void mageadditions$strongerUpdraft(
            ServerPlayer player,
            RecastInstance recastInstance,
            RecastResult result,
            ICastDataSerializable castData,
            CallbackInfo ci
    ) {
        if (!UpdraftRework.enabled() || !(castData instanceof MultiTargetEntityCastData targets)) {
            return;
        }

        // Read once for all targets. A zero or negative value adds no velocity, but targets are
        // still flagged and their slowness still adjusted.
        double extra = UpdraftRework.extraVerticalVelocity();
        for (UUID targetId : targets.getTargets()) {
            Entity entity = player.serverLevel().getEntity(targetId);
            if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
                continue;
            }

            if (extra > 0.0D) {
                living.addDeltaMovement(new Vec3(0.0D, extra, 0.0D));
            }

            // Both flags mark the entity as having new motion so the server syncs its velocity.
            living.hasImpulse = true;
            living.hurtMarked = true;
            MobEffectInstance slow = living.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
            // Only slowness at amplifier 3 with 95 to 100 ticks left is matched. It is replaced at
            // amplifier 1 with the same remaining duration, and any other slowness is left
            // untouched.
            if (slow != null && slow.getAmplifier() == 3 && slow.getDuration() >= 95 && slow.getDuration() <= 100) {
                living.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slow.getDuration(), 1));
            }

            if (living instanceof ServerPlayer targetPlayer) {
                // Target players are also sent an explicit motion packet with their current
                // velocity.
                targetPlayer.connection.send(new ClientboundSetEntityMotionPacket(targetPlayer));
            }
        }
    }
}
