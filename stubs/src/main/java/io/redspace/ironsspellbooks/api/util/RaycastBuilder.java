// Stand-in for Iron's RaycastBuilder (stubs/): an entity ray cast from start to end with a hitbox inflation.
package io.redspace.ironsspellbooks.api.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class RaycastBuilder {
    private final Level level;
    private final Entity origin;
    private final Vec3 start, end;
    private float bbInflation;
    public RaycastBuilder(Level level, Entity origin, Vec3 start, Vec3 end) { this.level = level; this.origin = origin; this.start = start; this.end = end; }
    public RaycastBuilder bbInflation(float inflation) { bbInflation = inflation; return this; }
    public HitResult build() { return Utils.raycastForEntity(level, origin, start, end, true, bbInflation, e -> e != origin && e.isPickable()); }
}
