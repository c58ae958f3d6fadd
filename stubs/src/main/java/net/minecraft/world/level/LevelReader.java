// Stand-in for Minecraft's LevelReader (stubs/): a readable level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockAndTintGetter {
    boolean isClientSide();
    boolean hasChunkAt(BlockPos pos);
}
