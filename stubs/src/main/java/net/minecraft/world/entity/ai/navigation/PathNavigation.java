// Stand-in for Minecraft's PathNavigation (stubs/): steers a mob straight toward an entity it was sent to.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Entity target;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }
    /**
     * Always succeeds without pathfinding; Minecraft's returns false when no path to the entity
     * exists.
     */
    public boolean moveTo(Entity entity, double speed) { target = entity; speedModifier = speed; return true; }
    public void stop() { target = null; }
    public void tick() {
        if (target == null) return;
        Vec3 toward = target.position().subtract(mob.position());
        if (target.isRemoved() || toward.lengthSqr() < 1.0) { stop(); return; }
        mob.setDeltaMovement(toward.normalize().scale(mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier));
    }
}
