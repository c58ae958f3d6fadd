// Stand-in for Iron's FireflySwarmProjectile (stubs/): a flying mob that chases its target, stings every 10 ticks, lives 200 ticks.
package io.redspace.ironsspellbooks.entity.spells.firefly_swarm;

import io.redspace.ironsspellbooks.damage.DamageSources;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;

public class FireflySwarmProjectile extends PathfinderMob {
    /**
     * This entity type is built here and never registered, unlike Iron's, whose firefly swarm type
     * is registered with its other entity types.
     */
    private static final EntityType<FireflySwarmProjectile> TYPE = EntityType.Builder.<FireflySwarmProjectile>of(FireflySwarmProjectile::new, MobCategory.MISC).sized(0.9F, 0.9F).build("firefly_swarm");
    private static final Holder<DamageType> NATURE_MAGIC = Holder.direct(new DamageType("irons_spellbooks.nature_magic", 0.0F));
    UUID ownerUUID, targetUUID;
    Entity cachedOwner, cachedTarget, nextTarget;
    private float damage;

    public FireflySwarmProjectile(EntityType<? extends FireflySwarmProjectile> type, Level level) { super(type, level); setNoGravity(true); }
    public FireflySwarmProjectile(Level level, Entity owner, Entity target, float damage) {
        this(TYPE, level);
        ownerUUID = owner.getUUID();
        cachedOwner = owner;
        setTarget(target);
        this.damage = damage;
        setPos(owner.getEyePosition());
    }

    public Entity getOwner() {
        if (cachedOwner == null && ownerUUID != null && level() instanceof ServerLevel server) cachedOwner = server.getEntity(ownerUUID);
        return cachedOwner;
    }
    @Override public LivingEntity getTarget() {
        if (cachedTarget == null && targetUUID != null && level() instanceof ServerLevel server) cachedTarget = server.getEntity(targetUUID);
        return cachedTarget instanceof LivingEntity living ? living : null;
    }
    public void setTarget(Entity target) { targetUUID = target == null ? null : target.getUUID(); cachedTarget = target; }
    protected boolean canHitEntity(Entity target) { return target != this && target != getOwner() && target.isAlive() && !(target instanceof FireflySwarmProjectile); }
    @Override public boolean isPickable() { return false; }

    @Override public void tick() {
        super.tick();
        if (!level().isClientSide && tickCount > 200) discard();
    }

    @Override protected void customServerAiStep() {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            setTarget(nextTarget != null && nextTarget.isAlive() ? nextTarget : null);
            nextTarget = null;
            return;
        }
        getNavigation().moveTo(target, 1.2);
        if (tickCount % 10 != 0 || !getBoundingBox().inflate(0.5).intersects(target.getBoundingBox())) return;
        DamageSource source = new DamageSource(NATURE_MAGIC, this, getOwner());
        level().getEntities(this, getBoundingBox().inflate(1.0), this::canHitEntity).forEach(e -> {
            if (DamageSources.applyDamage(e, damage, source) && e != target && nextTarget == null) nextTarget = e;
        });
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        if (targetUUID != null) tag.putUUID("Target", targetUUID);
        tag.putFloat("Damage", damage);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        targetUUID = tag.hasUUID("Target") ? tag.getUUID("Target") : null;
        damage = tag.getFloat("Damage");
    }
}
