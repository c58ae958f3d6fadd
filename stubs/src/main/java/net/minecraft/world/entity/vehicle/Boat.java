// Stand-in for Minecraft's Boat (stubs/): a vehicle that slides on the block under it and turns by deltaRotation.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Boat extends Entity {
    private float deltaRotation;

    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }
    public Boat(Level level, double x, double y, double z) { this(EntityType.BOAT, level); teleportTo(x, y, z); }

    private boolean inputLeft, inputRight, inputUp, inputDown;

    public void setInput(boolean left, boolean right, boolean up, boolean down) { inputLeft = left; inputRight = right; inputUp = up; inputDown = down; }
    /**
     * Reads only the single block below blockPosition and gives 0 for air; Minecraft's Boat
     * averages the friction of the blocks under its whole bounding box.
     */
    public float getGroundFriction() {
        BlockPos below = blockPosition().below();
        return level().getBlockState(below).isAir() ? 0.0F : level().getBlockState(below).getFriction(level(), below, this);
    }
    @Override public void tick() {
        super.tick();
        floatBoat();
        controlBoat();
        setYRot(getYRot() + deltaRotation);
        setPos(position().add(getDeltaMovement()));
    }
    private void floatBoat() {
        float friction = onGround() ? getGroundFriction() : 0.9F;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * friction, onGround() || isNoGravity() ? 0.0 : v.y - 0.04, v.z * friction);
        deltaRotation *= friction;
    }
    private void controlBoat() {
        if (inputLeft) deltaRotation -= 1.0F;
        if (inputRight) deltaRotation += 1.0F;
        double push = (inputUp ? 0.04 : 0.0) - (inputDown ? 0.005 : 0.0), yaw = Math.toRadians(getYRot());
        addDeltaMovement(new Vec3(-Math.sin(yaw) * push, 0.0, Math.cos(yaw) * push));
    }
    /**
     * Saves nothing; Minecraft's Boat writes its wood type into the tag here.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
}
