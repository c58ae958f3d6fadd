// Stand-in for Minecraft's Camera (stubs/): first-person camera at the entity's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private static final float DEG = (float) (Math.PI / 180.0);
    private Vec3 position = new Vec3(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    /**
     * Ignores detached and thirdPersonReverse, so it never moves back for third person as
     * Minecraft's camera does.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        rotation.rotationYXZ((float) Math.PI - entity.getYRot() * DEG, -entity.getXRot() * DEG, 0.0F);
        setPosition(entity.getEyePosition(partialTick));
    }
    protected void setPosition(Vec3 position) { this.position = position; }
    public Vec3 getPosition() { return position; }
    public Quaternionf rotation() { return rotation; }
}
