/*
 * Runs at the end of Camera.setup on every frame and moves the camera when the client capture
 * state reports that the local player is captured. The camera goes to a point on the line through
 * the capturer's eyes, on the side opposite the player's look direction. Guard clauses return
 * early unless the camera entity is the local player and the capturer shares its level, and in
 * that case the vanilla placement stays. A block raycast from the eyes toward that point decides
 * whether the camera is moved closer.
 */
package net.pelvanor.mageadditions.mixin;

import net.pelvanor.mageadditions.client.state.ClientCaptureState;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the local player is captured, the camera is placed behind the
 * capturer's eyes along the player's view direction.  The camera is pulled
 * forward just before a wall instead of letting it clip through terrain.
 */
@Mixin(Camera.class)
public abstract class CaptureCameraMixin {
    /**
     * Distance in blocks behind the capturer's eyes. It is measured along the normalized view
     * vector, so it does not depend on pitch.
     */
    private static final double CAPTURE_CAMERA_DISTANCE = 4.0D;
    /**
     * Gap kept between the camera and the wall that was hit; for example, a hit 2.5 blocks from
     * the eyes puts the camera 2.35 blocks out.
     */
    private static final double WALL_PADDING = 0.15D;

    @Shadow
    protected abstract void setPosition(Vec3 position);

    /**
     * Injected at TAIL so that this position replaces whatever vanilla set for first or third
     * person on this frame.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void mageadditions$captureCamera(
            BlockGetter level,
            Entity cameraEntity,
            boolean detached,
            boolean thirdPersonReverse,
            float partialTick,
            CallbackInfo ci
    ) {
        if (!ClientCaptureState.isCaptured()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // The view is only changed while the local player is the camera entity, not while viewing
        // from any other entity.
        if (minecraft.player == null || minecraft.level == null || cameraEntity != minecraft.player) {
            return;
        }

        Entity capturer = ClientCaptureState.capturerEntity();
        // A capturer in another level would give coordinates that have no meaning in the level
        // being rendered.
        if (capturer == null || capturer.level() != minecraft.level) {
            return;
        }

        Vec3 focus = capturer.getEyePosition(partialTick);
        Vec3 look = minecraft.player.getViewVector(partialTick).normalize();
        Vec3 desired = focus.subtract(look.scale(CAPTURE_CAMERA_DISTANCE));
        // The ray tests collision shapes only and ignores fluids, with the player as the context
        // entity.
        HitResult clip = minecraft.level.clip(new ClipContext(
                focus,
                desired,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                minecraft.player
        ));

        Vec3 finalPosition = desired;
        if (clip.getType() != HitResult.Type.MISS) {
            Vec3 towardCamera = desired.subtract(focus);
            // Clamped at zero, so a hit closer than the padding leaves the camera at the focus
            // instead of putting it behind the eyes.
            double safeDistance = Math.max(0.0D, focus.distanceTo(clip.getLocation()) - WALL_PADDING);
            // If the look vector normalized to zero, desired equals the focus and there is no
            // direction to scale, so the camera stays at the focus.
            finalPosition = towardCamera.lengthSqr() > 1.0E-6D
                    ? focus.add(towardCamera.normalize().scale(safeDistance))
                    : focus;
        }

        this.setPosition(finalPosition);
    }
}
