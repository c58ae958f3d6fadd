package net.pelvanor.mageadditions.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.pelvanor.mageadditions.registry.ModBlocks;
import net.pelvanor.mageadditions.rework.FrostwaveRework;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Boats are not {@code LivingEntity}s, so the player Frostwave movement mixin
 * does not reach them.  When a boat sits over Frostwave ice (one or two blocks
 * below) and protection applies there, its ground friction is capped, its
 * {@code deltaRotation} is clamped and its horizontal speed is limited.
 * Boats anywhere else keep vanilla behaviour.
 */
@Mixin(Boat.class)
public abstract class FrostwaveBoatMixin {
    @Shadow
    private float deltaRotation;

    @ModifyReturnValue(method = "getGroundFriction", at = @At("RETURN"))
    private float mageadditions$limitBoatIceFriction(float original) {
        Boat boat = (Boat) (Object) this;
        // Ice is looked for one and then two blocks under the boat, since a floating boat's block
        // position can be above the surface block.
        BlockPos floor = boat.blockPosition().below();
        if (!boat.level().getBlockState(floor).is(ModBlocks.FROSTWAVE_ICE.get())) {
            floor = floor.below();
            if (!boat.level().getBlockState(floor).is(ModBlocks.FROSTWAVE_ICE.get())) {
                return original;
            }
        }
        // Capped at 0.98 so boats do not slide further than this on Frostwave ice.
        return FrostwaveRework.protectBoatsAt(boat, floor) ? Math.min(original, 0.98F) : original;
    }

    @Inject(method = "floatBoat", at = @At("TAIL"))
    private void mageadditions$protectBoatsOnFrostwave(CallbackInfo ci) {
        Boat boat = (Boat) (Object) this;
        BlockPos floor = boat.blockPosition().below();
        if (!boat.level().getBlockState(floor).is(ModBlocks.FROSTWAVE_ICE.get())) {
            floor = floor.below();
            if (!boat.level().getBlockState(floor).is(ModBlocks.FROSTWAVE_ICE.get())) {
                return;
            }
        }
        if (!FrostwaveRework.protectBoatsAt(boat, floor)) {
            return;
        }

        // Limits the turn rate to 2.5 degrees per tick while on protected ice.
        this.deltaRotation = Mth.clamp(this.deltaRotation, -2.5F, 2.5F);
        Vec3 motion = boat.getDeltaMovement();
        double horizontalSqr = motion.x * motion.x + motion.z * motion.z;
        // 0.64 is 0.8 squared; faster horizontal motion is scaled back to 0.8 with its direction
        // and vertical speed kept.
        if (horizontalSqr > 0.64D) {
            double scale = 0.8D / Math.sqrt(horizontalSqr);
            boat.setDeltaMovement(motion.x * scale, motion.y, motion.z * scale);
        }
    }
}
