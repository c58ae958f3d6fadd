// Stand-in for Iron's RayOfSiphoningSpell (stubs/): a ray draining the hit entity's health into the caster.
package io.redspace.ironsspellbooks.spells.blood;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.*;
import io.redspace.ironsspellbooks.api.util.RaycastBuilder;
import io.redspace.ironsspellbooks.damage.DamageSources;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.*;

public class RayOfSiphoningSpell extends AbstractSpell {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "ray_of_siphoning");
    private static final Holder<DamageType> BLOOD_MAGIC = Holder.direct(new DamageType("irons_spellbooks.blood_magic", 0.0F));
    private final DefaultConfig config = new DefaultConfig().setMinRarity(SpellRarity.UNCOMMON).setMaxLevel(10).build();
    @Override public ResourceLocation getSpellResource() { return ID; }
    @Override public DefaultConfig getDefaultConfig() { return config; }
    @Override public CastType getCastType() { return CastType.CONTINUOUS; }
    public static float getRange(int spellLevel) { return 12.0F; }
    public float getTickDamage(int spellLevel, LivingEntity caster) { return 1.0F + (spellLevel - 1) * 0.5F; }

    @Override public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
        Vec3 start = caster.getEyePosition();
        HitResult hit = new RaycastBuilder(level, caster, start, start.add(caster.getLookAngle().scale(getRange(spellLevel)))).bbInflation(0.15F).build();
        if (!level.isClientSide() && hit instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity target) {
            float damage = getTickDamage(spellLevel, caster);
            if (DamageSources.applyDamage(target, damage, new DamageSource(BLOOD_MAGIC, caster, caster))) caster.setHealth(caster.getHealth() + damage);
        }
        super.onCast(level, spellLevel, caster, source, data);
    }
}
