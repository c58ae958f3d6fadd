// Stand-in for Minecraft's BlockRenderDispatcher (stubs/): block models are not drawn here.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    /**
     * Empty here, so no quads reach the consumer; the game tessellates the block model.
     */
    public void renderBatched(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack pose, VertexConsumer consumer,
            boolean checkSides, RandomSource random, ModelData modelData, RenderType renderType) {}
}
