// Stand-in for Minecraft's PistonStructureResolver (stubs/): the straight line of blocks a piston moves.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PistonStructureResolver {
    private static final int MAX_PUSH = 12;
    private final Level level;
    private final BlockPos start;
    private final Direction direction;
    private final boolean extending;
    private final List<BlockPos> toPush = new ArrayList<>(), toDestroy = new ArrayList<>();
    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level; this.extending = extending;
        direction = pistonDirection;
        start = extending ? pistonPos.relative(pistonDirection) : pistonPos.relative(pistonDirection).relative(pistonDirection);
    }
    // Blocks without collision are destroyed, unbreakable blocks stop the piston; a retracting piston pulls one block.
    public boolean resolve() {
        toPush.clear(); toDestroy.clear();
        BlockPos pos = start;
        while (true) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) return true;
            // Only a negative destroy speed stops the line here, unlike Minecraft's resolver,
            // which also goes by each block's push reaction and follows slime and honey blocks.
            if (state.getDestroySpeed(level, pos) < 0) return !extending;
            if (state.getCollisionShape(level, pos).isEmpty()) { if (extending) toDestroy.add(pos); return true; }
            if (toPush.size() >= MAX_PUSH) return false;
            toPush.add(pos);
            if (!extending) return true;
            pos = pos.relative(direction);
        }
    }
    public List<BlockPos> getToPush() { return toPush; }
    public List<BlockPos> getToDestroy() { return toDestroy; }
}
