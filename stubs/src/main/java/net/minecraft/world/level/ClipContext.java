// Stand-in for Minecraft's ClipContext (stubs/): a ray from one point to another and which shapes stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this.from = from; this.to = to; this.block = block; }
    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        // OUTLINE counts non-air blocks as full cubes, not outline shapes.
        return block == Block.COLLIDER ? state.getCollisionShape(level, pos) : state.isAir() ? Shapes.empty() : Shapes.block();
    }
    public enum Block { COLLIDER, OUTLINE }
    // The stand-in world has no fluids, so every mode sees none.
    public enum Fluid { NONE, ANY }
}
