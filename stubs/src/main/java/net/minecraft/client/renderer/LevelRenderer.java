// Stand-in for Minecraft's LevelRenderer (stubs/): keeps the last area marked for a redraw.
package net.minecraft.client.renderer;

public class LevelRenderer {
    public int[] lastDirtyArea;
    /**
     * Only records the box; Minecraft marks the covering sections for rebuild.
     */
    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) { lastDirtyArea = new int[] {minX, minY, minZ, maxX, maxY, maxZ}; }
}
