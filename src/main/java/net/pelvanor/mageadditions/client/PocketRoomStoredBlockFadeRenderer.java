/*
 * Draws tinted, translucent ghosts of blocks that are stored outside a pocket room's active area,
 * after translucent blocks render, and only in the pocket dimension. The blocks come from a scan
 * around the camera. Only positions in the room ring between the active and built radius count,
 * and the scan is capped at the nearest 720 blocks. The scan result is cached and redone when the
 * level, room or camera block changes, or after 6 game ticks. Each frame the cached blocks are
 * meshed into a new buffer, sorted back to front, drawn with a shader tint, and the render state
 * is restored afterwards.
 */
package net.pelvanor.mageadditions.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;

import net.pelvanor.mageadditions.rework.PocketRoomClientState;
import net.pelvanor.mageadditions.rework.PocketRoomRework;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

public final class PocketRoomStoredBlockFadeRenderer {
    private static final float GHOST_RED = 0.49F;
    private static final float GHOST_GREEN = 0.47F;
    private static final float GHOST_BLUE = 0.55F;
    private static final float GHOST_OPACITY = 0.72F;
    /**
     * Horizontal scan radius in blocks around the camera, measured as the larger of the x and z
     * offsets.
     */
    private static final int RENDER_DISTANCE = 40;
    /**
     * Blocks scanned above and below the camera's block, before the 2 to 28 height clamp.
     */
    private static final int VERTICAL_DISTANCE = 12;
    private static final int MAX_BLOCKS = 720;
    private static final List<StoredBlock> CACHED = new ArrayList<>();
    private static ClientLevel cachedLevel;
    private static BlockPos cachedCameraPos;
    private static PocketRoomClientState.StoredArea cachedRoom;
    /**
     * Reset together with cachedLevel set to null, which on its own forces the next rebuild.
     */
    private static long lastScanTick = Long.MIN_VALUE;

    private record StoredBlock(BlockPos pos, BlockState state) {}

    private PocketRoomStoredBlockFadeRenderer() {}

    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel world = minecraft.level;
        if (world == null || !PocketRoomRework.isPocket(world)) { clearCache(); return; }
        Camera camera = event.getCamera();
        PocketRoomClientState.StoredArea room = PocketRoomClientState.storedArea(camera);
        if (room == null) { clearCache(); return; }
        Vec3 eye = camera.getPosition();
        BlockPos cameraBlock = BlockPos.containing(eye);
        // Game time running backwards also forces a rescan, so a cache from a later tick is not
        // kept.
        if (cachedLevel != world || !room.equals(cachedRoom) || !cameraBlock.equals(cachedCameraPos)
                || world.getGameTime() < lastScanTick || world.getGameTime() - lastScanTick >= 6) {
            rebuild(world, cameraBlock, room);
        }
        // With nothing cached, no blend, depth or pose state is touched.
        if (CACHED.isEmpty()) return;
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Moving the origin to minus the eye lets blocks be placed at absolute coordinates while
        // vertices end up camera-relative.
        pose.translate(-eye.x, -eye.y, -eye.z);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        // The finally block restores the shader color, depth mask, culling, blending and pose even
        // if meshing or drawing throws.
        try { renderTranslucentModels(minecraft, world, pose); } finally {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            pose.popPose();
        }
    }

    private static void renderTranslucentModels(Minecraft minecraft, ClientLevel world, PoseStack pose) {
        boolean hasModel = CACHED.stream().anyMatch(b -> b.state().getRenderShape() == RenderShape.MODEL);
        if (!hasModel) return;
        // The shader color multiplies every fragment, giving the ghosts their grey-violet tint and
        // 0.72 opacity.
        RenderSystem.setShaderColor(GHOST_RED, GHOST_GREEN, GHOST_BLUE, GHOST_OPACITY);
        BlockRenderDispatcher renderer = minecraft.getBlockRenderer();
        RandomSource random = RandomSource.create();
        RenderType layer = RenderType.translucent();
        // Both scratch buffers are freed when the block exits, after the mesh has been drawn.
        try (ByteBufferBuilder vertexMemory = new ByteBufferBuilder(131072);
             ByteBufferBuilder indexMemory = new ByteBufferBuilder(32768)) {
            BufferBuilder vertices = new BufferBuilder(vertexMemory, layer.mode(), layer.format());
            for (StoredBlock block : CACHED) {
                if (block.state().getRenderShape() != RenderShape.MODEL) continue;
                pose.pushPose();
                try {
                    pose.translate(block.pos().getX(), block.pos().getY(), block.pos().getZ());
                    // Seeding from the state and position makes random model variants match the
                    // real block at that spot.
                    random.setSeed(block.state().getSeed(block.pos()));
                    // The true flag turns on face culling against neighbouring blocks, so faces
                    // hidden by adjacent blocks are not meshed.
                    renderer.renderBatched(block.state(), block.pos(), world, pose, vertices, true, random, ModelData.EMPTY, layer);
                } finally { pose.popPose(); }
            }
            MeshData mesh = vertices.build();
            // build returns null when no vertices were written, for example when every model
            // produced no quads.
            if (mesh != null) {
                try {
                    // Vertices are camera-relative, so sorting by distance to the origin orders
                    // quads back to front from the eye for blending.
                    mesh.sortQuads(indexMemory, VertexSorting.DISTANCE_TO_ORIGIN);
                } catch (RuntimeException exception) {
                    // On a failed sort the mesh is closed here before the exception propagates,
                    // since draw will not run to release it.
                    mesh.close();
                    throw exception;
                }
                layer.draw(mesh);
            }
        } finally {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static void rebuild(ClientLevel world, BlockPos camera, PocketRoomClientState.StoredArea room) {
        CACHED.clear();
        cachedLevel = world;
        cachedCameraPos = camera;
        cachedRoom = room;
        lastScanTick = world.getGameTime();
        // The room's centre has a fixed x, and its z is offset by pocketId steps of ID_SPACING;
        // pocket 2 sits at CENTER_Z plus twice ID_SPACING.
        int cx = PocketRoomRework.CENTER_X, cz = PocketRoomRework.CENTER_Z + room.pocketId() * PocketRoomRework.ID_SPACING;
        // Heights are clamped to 2 through 28; a camera at y 10 scans y 2 to 22.
        int y0 = Math.max(2, camera.getY() - VERTICAL_DISTANCE);
        int y1 = Math.min(28, camera.getY() + VERTICAL_DISTANCE);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Scan outward in square rings so the nearest stored blocks are kept when the cap is reached.
        for (int r = 0; r <= RENDER_DISTANCE && CACHED.size() < MAX_BLOCKS; r++)
            for (int dx = -r; dx <= r && CACHED.size() < MAX_BLOCKS; dx++)
                for (int dz = -r; dz <= r && CACHED.size() < MAX_BLOCKS; dz++) {
                    // Only the perimeter of ring r is kept because inner cells were done on
                    // earlier rings; r = 1 visits the 8 cells around the centre.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = camera.getX() + dx, z = camera.getZ() + dz;
                    // Chebyshev distance from the room centre; with active radius 3 and built
                    // radius 5, only columns at distance 4 or 5 are scanned.
                    int distance = Math.max(Math.abs(x - cx), Math.abs(z - cz));
                    if (distance <= room.activeRadius() || distance > room.builtRadius()
                            || !world.getChunkSource().hasChunk(x >> 4, z >> 4)) continue;
                    for (int y = y0; y <= y1 && CACHED.size() < MAX_BLOCKS; y++) {
                        pos.set(x, y, z);
                        BlockState state = world.getBlockState(pos);
                        // Air and barrier blocks are skipped, and only model-shaped states are
                        // kept since only those can be meshed below.
                        if (!state.isAir() && !state.is(Blocks.BARRIER)
                                && state.getRenderShape() == RenderShape.MODEL)
                            CACHED.add(new StoredBlock(pos.immutable(), state));
                    }
                }
    }

    /**
     * Forces a full rescan the next time a stored area is visible.
     */
    private static void clearCache() {
        CACHED.clear();
        cachedLevel = null;
        cachedCameraPos = null;
        cachedRoom = null;
        lastScanTick = Long.MIN_VALUE;
    }
}
