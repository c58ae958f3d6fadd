// Stand-in for Iron's FireflySwarmSpell (stubs/): summons a firefly swarm at the caster, sent at the entity aimed at.
package io.redspace.ironsspellbooks.spells.nature;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.*;
import io.redspace.ironsspellbooks.api.util.RaycastBuilder;
import io.redspace.ironsspellbooks.entity.spells.firefly_swarm.FireflySwarmProjectile;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.*;

public class FireflySwarmSpell extends AbstractSpell {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "firefly_swarm");
    private final DefaultConfig config = new DefaultConfig().setMinRarity(SpellRarity.UNCOMMON).setMaxLevel(10).build();
    @Override public ResourceLocation getSpellResource() { return ID; }
    @Override public DefaultConfig getDefaultConfig() { return config; }
    @Override public CastType getCastType() { return CastType.INSTANT; }

    @Override public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
        Vec3 start = caster.getEyePosition();
        HitResult hit = new RaycastBuilder(level, caster, start, start.add(caster.getLookAngle().scale(32))).bbInflation(0.25F).build();
        level.addFreshEntity(new FireflySwarmProjectile(level, caster, hit instanceof EntityHitResult e ? e.getEntity() : null, 2.0F * spellLevel));
        super.onCast(level, spellLevel, caster, source, data);
    }
}
