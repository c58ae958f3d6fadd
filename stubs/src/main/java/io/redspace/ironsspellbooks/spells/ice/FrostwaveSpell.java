// Stand-in for Iron's FrostwaveSpell (stubs/): slows living entities within the radius for the freeze duration.
package io.redspace.ironsspellbooks.spells.ice;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.*;
import io.redspace.ironsspellbooks.damage.DamageSources;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class FrostwaveSpell extends AbstractSpell {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "frostwave");
    private final DefaultConfig config = new DefaultConfig().setMinRarity(SpellRarity.UNCOMMON).setMaxLevel(10).build();
    @Override public ResourceLocation getSpellResource() { return ID; }
    @Override public DefaultConfig getDefaultConfig() { return config; }
    @Override public CastType getCastType() { return CastType.INSTANT; }
    public float getRadius(int spellLevel, LivingEntity caster) { return 5.0F + spellLevel * 0.5F; }
    public int getDuration(int spellLevel, LivingEntity caster) { return 60 + spellLevel * 20; }

    @Override public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
        if (!level.isClientSide()) {
            float radius = getRadius(spellLevel, caster);
            int duration = getDuration(spellLevel, caster);
            for (Entity entity : level.getEntities(caster, caster.getBoundingBox().inflate(radius), LivingEntity.class::isInstance)) {
                LivingEntity target = (LivingEntity) entity;
                if (target.distanceToSqr(caster) <= radius * radius && !DamageSources.isFriendlyFireBetween(caster, target))
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 3));
            }
        }
        super.onCast(level, spellLevel, caster, source, data);
    }
}
