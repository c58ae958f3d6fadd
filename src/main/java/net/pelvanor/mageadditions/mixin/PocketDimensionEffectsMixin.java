/*
 * Replaces Iron's pocket dimension border aura when the client sees an expanded room. If the
 * visual radius is above the base radius, the original render is cancelled. Four vertical walls
 * are then drawn around the current room with a scrolling noise texture. Rooms are offset along z
 * by their id, so the walls follow whichever room the camera's eye is in. Render state changed for
 * the draw is reset in a finally block.
 */
package net.pelvanor.mageadditions.mixin;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.redspace.ironsspellbooks.render.PocketDimensionEffects;

import net.pelvanor.mageadditions.rework.PocketRoomClientState;
import net.pelvanor.mageadditions.rework.PocketRoomRework;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PocketDimensionEffects.class, remap = false)
public abstract class PocketDimensionEffectsMixin {
    /**
     * Packed colours passed to setColor: EDGE_COLOUR on the bottom vertices of each wall,
     * FADED_COLOUR on the top ones.
     */
    private static final int EDGE_COLOUR = 0xff9911aa;
    private static final int FADED_COLOUR = 0xff000000;

    @Inject(method = "renderBorderAura", at = @At("HEAD"), cancellable = true)
    private void mageadditions$drawExpandedRoomAura(
            ClientLevel level,
            int ticks,
            float partialTick,
            Matrix4f modelView,
            Camera camera,
            Matrix4f projection,
            CallbackInfo ci) {
        int radius = PocketRoomClientState.visualRadius(camera);
        // At or below the base radius nothing is cancelled, so Iron's own aura renders.
        if (radius <= PocketRoomRework.BASE_RADIUS) {
            return;
        }
        ci.cancel();

        Vec3 eye = camera.getPosition();
        // The room is found from the camera's eye block, so the walls follow the room being
        // viewed.
        int id = PocketRoomRework.roomIdAt(BlockPos.containing(eye));
        // The +1 on the high edges puts walls on the outer face of the edge blocks: radius 5 spans
        // from CENTER_X - 5 to CENTER_X + 6, eleven blocks.
        float x0 = PocketRoomRework.CENTER_X - radius;
        float x1 = PocketRoomRework.CENTER_X + radius + 1;
        float z0 = PocketRoomRework.CENTER_Z + id * PocketRoomRework.ID_SPACING - radius;
        float z1 = PocketRoomRework.CENTER_Z + id * PocketRoomRework.ID_SPACING + radius + 1;
        float y0 = 0.0F;
        float y1 = 3.0F;

        // View matrix built from the camera alone: the inverse of its rotation, then a shift by
        // minus the eye position, turning world coordinates into camera space.
        Matrix4f matrix = new Matrix4f()
                .rotation(camera.rotation().conjugate(new Quaternionf()))
                .translate((float) -eye.x, (float) -eye.y, (float) -eye.z);
        // t loops from 0 to 1 every 240 ticks, e.g. ticks 120 and partialTick 0 give 0.5; it is
        // the texture's vertical scroll.
        float t = (ticks + partialTick) / 240.0F % 1.0F;
        // The bottom edge samples 1/48 of the texture further on, so each wall shows a thin band
        // of the noise.
        float nextT = t + 1.0F / 48.0F;
        // One texture repeat per three blocks of wall width: radius 10 gives a 21-block wall and
        // floor(21 / 3) = 7 repeats.
        float repeatedUv = (float) Math.floor((2 * radius + 1) / 3.0F);

        // Additive blending with depth test and culling off lets the walls glow through blocks and
        // show from either side.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, PocketDimensionEffects.NOISE);
        try {
            BufferBuilder buffer = Tesselator.getInstance().begin(
                    VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_TEX_COLOR);
            // Low-z, high-z, low-x and high-x walls, each a single quad in the same buffer, drawn
            // in one call.
            addStrip(buffer, matrix, x0, z0, x1, z0, y0, y1, repeatedUv, t, nextT);
            addStrip(buffer, matrix, x1, z1, x0, z1, y0, y1, repeatedUv, t, nextT);
            addStrip(buffer, matrix, x0, z1, x0, z0, y0, y1, repeatedUv, t, nextT);
            addStrip(buffer, matrix, x1, z0, x1, z1, y0, y1, repeatedUv, t, nextT);
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        } finally {
            // Runs even if building or drawing throws, so later rendering does not inherit the
            // blend, depth and cull changes.
            RenderSystem.enableCull();
            RenderSystem.enableDepthTest();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Adds one quad from (x0, z0) to (x1, z1): bottom vertices use v = nextT and EDGE_COLOUR, top
     * vertices use v = t and FADED_COLOUR, and u runs from 0 to uEnd along the wall.
     */
    private static void addStrip(
            BufferBuilder buffer,
            Matrix4f matrix,
            float x0,
            float z0,
            float x1,
            float z1,
            float bottom,
            float top,
            float uEnd,
            float t,
            float nextT) {
        buffer.addVertex(matrix, x0, bottom, z0).setUv(0.0F, nextT).setColor(EDGE_COLOUR);
        buffer.addVertex(matrix, x0, top, z0).setUv(0.0F, t).setColor(FADED_COLOUR);
        buffer.addVertex(matrix, x1, top, z1).setUv(uEnd, t).setColor(FADED_COLOUR);
        buffer.addVertex(matrix, x1, bottom, z1).setUv(uEnd, nextT).setColor(EDGE_COLOUR);
    }
}
