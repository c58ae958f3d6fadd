// Stand-in for Minecraft's ChunkSource (stubs/): which chunks are loaded; all are until one is unloaded.
package net.minecraft.world.level.chunk;

import java.util.HashSet;
import java.util.Set;

public class ChunkSource {
    private final Set<Long> unloaded = new HashSet<>();
    private static long key(int x, int z) { return (long) x << 32 | z & 0xFFFFFFFFL; }
    public boolean hasChunk(int chunkX, int chunkZ) { return !unloaded.contains(key(chunkX, chunkZ)); }
    public void setLoaded(int chunkX, int chunkZ, boolean loaded) { if (loaded) unloaded.remove(key(chunkX, chunkZ)); else unloaded.add(key(chunkX, chunkZ)); }
}
