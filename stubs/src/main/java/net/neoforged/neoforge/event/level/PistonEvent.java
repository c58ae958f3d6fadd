// Stand-in for NeoForge's PistonEvent (stubs/): fired before a piston moves; cancelling stops it.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PistonEvent extends BlockEvent {
    /**
     * This stub does not expose the direction, while NeoForge's PistonEvent returns it from
     * getDirection.
     */
    private final Direction direction;
    private final boolean extend;
    protected PistonEvent(Level level, BlockPos pos, Direction direction, boolean extend) { super(level, pos, level.getBlockState(pos)); this.direction = direction; this.extend = extend; }
    public PistonStructureResolver getStructureHelper() { return new PistonStructureResolver((Level) getLevel(), getPos(), direction, extend); }

    public static class Pre extends PistonEvent implements ICancellableEvent {
        public Pre(Level level, BlockPos pos, Direction direction, boolean extend) { super(level, pos, direction, extend); }
    }
}
