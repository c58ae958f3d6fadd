// Stand-in for Minecraft's LivingEntity (stubs/): health, attributes, effects, equipment, hurt frames and movement the mod uses.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected float lastHurt;
    public int invulnerableTime, hurtTime, hurtDuration;
    public float xxa, yya, zza, yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    protected boolean fallFlying;
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); health = getMaxHealth(); }

    /**
     * Creates any absent attribute at its default value; Minecraft returns null for attributes the
     * entity type was not given.
     */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.computeIfAbsent(attribute, AttributeInstance::new); }
    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    @Override public boolean isAlive() { return !isRemoved() && health > 0.0F; }
    @Override public boolean isPickable() { return !isRemoved(); }
    public boolean isFallFlying() { return fallFlying; }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }
    /**
     * Replaces the old instance or rejects the new one; Minecraft's merges into the old instance,
     * keeping a weaker but longer effect hidden beneath a stronger one.
     */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old != null && (effect.getAmplifier() < old.getAmplifier() || effect.getAmplifier() == old.getAmplifier() && effect.getDuration() <= old.getDuration())) return false;
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        getItemBySlot(slot).forEachModifier(slot, (attribute, modifier) -> getAttribute(attribute).removeModifier(modifier.id()));
        equipment.put(slot, stack);
        stack.forEachModifier(slot, (attribute, modifier) -> getAttribute(attribute).addTransientModifier(modifier));
    }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public void setLastHurtMob(Entity mob) { lastHurtMob = mob instanceof LivingEntity living ? living : null; lastHurtMobTimestamp = tickCount; }

    /**
     * Takes damage straight off health; Minecraft's hurt also applies armour, resistance,
     * absorption, knockback, shield blocking and death handling.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || !isAlive()) return false;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            setHealth(health - (amount - lastHurt));
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            setHealth(health - amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        if (source.getEntity() instanceof LivingEntity attacker) { setLastHurtByMob(attacker); attacker.setLastHurtMob(this); }
        return true;
    }
    protected void blockUsingShield(LivingEntity attacker) { attacker.blockedByShield(this); }
    protected void blockedByShield(LivingEntity defender) {
        Vec3 away = new Vec3(getX() - defender.getX(), 0.0, getZ() - defender.getZ());
        if (away.lengthSqr() > 1.0E-7) { addDeltaMovement(away.normalize().scale(0.5)); hasImpulse = true; }
    }
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        // Past 128 blocks this gives true without a ray test, whereas Minecraft gives false.
        return to.distanceTo(from) > 128.0 || level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    @Override public void tick() {
        super.tick();
        activeEffects.values().removeIf(effect -> !effect.tick(this, () -> {}));
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        if (lastHurtMob != null && (!lastHurtMob.isAlive() || tickCount - lastHurtMobTimestamp > 100)) lastHurtMob = null;
        aiStep();
    }
    public void aiStep() {
        if (!level().isClientSide) serverAiStep();
        travel(new Vec3(xxa, yya, zza));
    }
    protected void serverAiStep() {}
    public void travel(Vec3 movement) {
        BlockPos below = getBlockPosBelowThatAffectsMyMovement();
        float friction = onGround() ? level().getBlockState(below).getFriction(level(), below, this) * 0.91F : 0.91F;
        // On ground this uses the raw speed attribute, while Minecraft scales it by 0.216 over the
        // cube of block friction; the move also skips block collision.
        moveRelative(onGround() ? (float) getAttributeValue(Attributes.MOVEMENT_SPEED) : getFlyingSpeed(), movement);
        setPos(position().add(getDeltaMovement()));
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * friction, onGround() || isNoGravity() ? 0.0 : (v.y - 0.08) * 0.98, v.z * friction);
    }
    protected float getFlyingSpeed() { return 0.02F; }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); tag.putInt("HurtTime", hurtTime); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { if (tag.contains("Health")) setHealth(tag.getFloat("Health")); hurtTime = tag.getInt("HurtTime"); }
}
