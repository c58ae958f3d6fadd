// Stand-in for Minecraft's BlockAndTintGetter (stubs/): the block view a block renderer reads.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {}
