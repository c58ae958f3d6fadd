// Stand-in for Minecraft's Entity (stubs/): position, motion, rotation, removal, save data and attachments the mod uses.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.attachment.AttachmentType;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround, removed, noGravity, customNameVisible;
    private Component customName;
    private Entity vehicle;
    public boolean hasImpulse, hurtMarked;
    public int tickCount;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    protected void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level.getServer(); }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getScoreboardName() { return uuid.toString(); }
    public PlayerTeam getTeam() { MinecraftServer server = getServer(); return server == null ? null : server.getScoreboard().getPlayersTeam(getScoreboardName()); }

    public void tick() { baseTick(); }
    /**
     * Only saves the previous position and rotation and counts the tick; Minecraft's baseTick also
     * handles fire, fluids and portals.
     */
    public void baseTick() { setOldPosAndRot(); tickCount++; }
    public void setOldPosAndRot() { xo = x; yo = y; zo = z; xRotO = xRot; yRotO = yRot; }

    public Vec3 position() { return new Vec3(x, y, z); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); xo = x; yo = y; zo = z; }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public BlockPos getBlockPosBelowThatAffectsMyMovement() { return BlockPos.containing(x, y - 0.5000001, z); }
    public float getBbWidth() { return type.width; }
    public float getBbHeight() { return type.height; }
    public float getEyeHeight() { return type.eyeHeight; }
    public AABB getBoundingBox() { double w = getBbWidth() / 2.0; return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w); }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    public Vec3 getEyePosition(float partialTick) { return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick + getEyeHeight(), zo + (z - zo) * partialTick); }
    public double distanceToSqr(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double mx, double my, double mz) { deltaMovement = new Vec3(mx, my, mz); }
    public void addDeltaMovement(Vec3 add) { deltaMovement = deltaMovement.add(add); }
    public void moveRelative(float speed, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(yRot * Math.PI / 180.0), cos = Math.cos(yRot * Math.PI / 180.0);
        addDeltaMovement(new Vec3(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    // The stand-in world holds no fluids, so nothing is ever in water or lava.
    public boolean isInWaterOrBubble() { return false; }
    public boolean isInLava() { return false; }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public Vec3 getViewVector(float partialTick) {
        float pitch = (xRotO + (xRot - xRotO) * partialTick) * (float) (Math.PI / 180.0);
        float yaw = -(yRotO + (yRot - yRotO) * partialTick) * (float) (Math.PI / 180.0);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    public boolean isPassenger() { return vehicle != null; }
    /**
     * Always succeeds and only records the vehicle; Minecraft's checks whether riding is allowed
     * and adds this entity to the vehicle's passengers.
     */
    public boolean startRiding(Entity entity) { vehicle = entity; return true; }
    public boolean isRemoved() { return removed; }
    /**
     * Only sets the flag; Minecraft's discard also removes the entity from its level.
     */
    public void discard() { removed = true; }
    public boolean isAlive() { return !removed; }
    public boolean isPickable() { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean hurt(DamageSource source, float amount) { return false; }
    protected int getPermissionLevel() { return 0; }

    public void setCustomName(Component name) { customName = name; }
    public Component getCustomName() { return customName; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) { AttachmentType<T> t = type.get(); return (T) attachments.computeIfAbsent(t, k -> t.createDefault(this)); }

    protected abstract void addAdditionalSaveData(CompoundTag tag);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    /**
     * Writes position, motion and rotation as separate scalar keys such as X and MotionX, whereas
     * Minecraft stores them as Pos, Motion and Rotation lists, along with fields such as Air and
     * Fire.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putUUID("UUID", uuid); tag.putDouble("X", x); tag.putDouble("Y", y); tag.putDouble("Z", z);
        tag.putDouble("MotionX", deltaMovement.x); tag.putDouble("MotionY", deltaMovement.y); tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot); tag.putFloat("Pitch", xRot); tag.putBoolean("OnGround", onGround);
        addAdditionalSaveData(tag);
        return tag;
    }
    public void load(CompoundTag tag) {
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        teleportTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        yRot = yRotO = tag.getFloat("Yaw"); xRot = xRotO = tag.getFloat("Pitch"); onGround = tag.getBoolean("OnGround");
        readAdditionalSaveData(tag);
    }
}
