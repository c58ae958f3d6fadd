// Stand-in for Minecraft's LevelAccessor (stubs/): the level type block events carry.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {}
