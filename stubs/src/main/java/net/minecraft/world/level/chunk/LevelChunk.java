// Stand-in for Minecraft's LevelChunk (stubs/): what Level.getChunkAt returns once it has loaded a chunk; the blocks stay in the level's block map.
package net.minecraft.world.level.chunk;

public class LevelChunk {}
