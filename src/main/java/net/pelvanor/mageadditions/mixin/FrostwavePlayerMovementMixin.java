/*
 * Hooks LivingEntity.travel and getFlyingSpeed, and each hook acts only when the entity is a
 * player. At the start of travel, FrostwaveMovement records the player's ground contact. The
 * friction lookup inside travel is then replaced on Frostwave ice, and the flying speed used for
 * air control passes through FrostwaveMovement together with the original value. Non-player
 * entities and all other blocks keep the vanilla values.
 */
package net.pelvanor.mageadditions.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.pelvanor.mageadditions.registry.ModBlocks;
import net.pelvanor.mageadditions.rework.FrostwaveMovement;
import net.pelvanor.mageadditions.rework.FrostwaveRework;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adjusts the generic living-entity travel implementation for players only.
 * Vanilla still owns the actual position update; the friction of Frostwave ice
 * is replaced and the air steering speed is adjusted.
 */
@Mixin(LivingEntity.class)
public abstract class FrostwavePlayerMovementMixin {
    /**
     * Runs at HEAD so that ground contact is recorded before the friction and flying speed read
     * later in the same travel call.
     */
    @Inject(method = "travel", at = @At("HEAD"))
    private void mageadditions$rememberFrostwave(Vec3 movement, CallbackInfo ci) {
        if ((Object) this instanceof Player player) {
            FrostwaveMovement.recordGroundContact(player);
        }
    }

    @WrapOperation(
            method = "travel",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/state/BlockState;getFriction(Lnet/minecraft/world/level/LevelReader;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/Entity;)F"
            )
    )
    private float mageadditions$frostwaveFriction(
            BlockState state,
            LevelReader level,
            BlockPos below,
            Entity entity,
            Operation<Float> original
    ) {
        // Only a player on Frostwave ice skips the original getFriction. Every other case calls
        // through with unchanged arguments, so any other wrappers on this call still run.
        if (entity instanceof Player && state.is(ModBlocks.FROSTWAVE_ICE.get())) {
            return FrostwaveRework.effectiveFriction(entity, below);
        }
        return original.call(state, level, below, entity);
    }

    @ModifyReturnValue(method = "getFlyingSpeed", at = @At("RETURN"))
    private float mageadditions$frostwaveAirSteering(float original) {
        // Non-players get the original flying speed unchanged.
        return (Object) this instanceof Player player
                ? FrostwaveMovement.adjustedFlyingSpeed(player, original)
                : original;
    }
}
