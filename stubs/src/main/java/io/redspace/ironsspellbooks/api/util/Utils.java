// Stand-in for Iron's Utils (stubs/): the two ray casts this mod uses.
package io.redspace.ironsspellbooks.api.util;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.*;

public final class Utils {
    private Utils() {}

    public static BlockHitResult getTargetBlock(Level level, LivingEntity entity, ClipContext.Fluid fluid, double reach) {
        Vec3 eye = entity.getEyePosition();
        return level.clip(new ClipContext(eye, eye.add(entity.getLookAngle().scale(reach)), ClipContext.Block.OUTLINE, fluid, entity));
    }

    // The nearest filtered entity whose inflated box the segment meets before any block; else the block hit or a miss.
    public static HitResult raycastForEntity(Level level, Entity origin, Vec3 start, Vec3 end, boolean checkForBlocks, float bbInflation, Predicate<Entity> filter) {
        BlockHitResult block = checkForBlocks ? level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, origin)) : null;
        Vec3 to = block != null && block.getType() != HitResult.Type.MISS ? block.getLocation() : end;
        Entity best = null;
        double bestT = Double.MAX_VALUE;
        AABB span = new AABB(start.x, start.y, start.z, to.x, to.y, to.z).inflate(bbInflation + 1.0);
        for (Entity e : level.getEntities(origin, span, filter::test)) {
            double t = entryFraction(e.getBoundingBox().inflate(bbInflation), start, to);
            if (t < bestT) { bestT = t; best = e; }
        }
        if (best != null) return new EntityHitResult(best, start.add(to.subtract(start).scale(bestT)));
        return block != null ? block : BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
    }

    private static double entryFraction(AABB box, Vec3 from, Vec3 to) {
        double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        double tMin = 0.0, tMax = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) { if (o[i] < lo[i] || o[i] > hi[i]) return Double.MAX_VALUE; continue; }
            double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return Double.MAX_VALUE;
        }
        return tMin;
    }
}
