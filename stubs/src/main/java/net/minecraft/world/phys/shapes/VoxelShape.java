// Stand-in for Minecraft's VoxelShape (stubs/): a block shape, here either a full cube or nothing.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    private final boolean empty;
    VoxelShape(boolean empty) { this.empty = empty; }
    public boolean isEmpty() { return empty; }
}
