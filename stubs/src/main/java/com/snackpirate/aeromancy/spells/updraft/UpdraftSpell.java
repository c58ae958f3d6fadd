// Stand-in for Aeromancy's UpdraftSpell (stubs/): on recast end, lifts each target and slows it (amplifier 3, 100 ticks).
package com.snackpirate.aeromancy.spells.updraft;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.spells.*;
import io.redspace.ironsspellbooks.capabilities.magic.*;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class UpdraftSpell extends AbstractSpell {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("aeromancy", "updraft");
    private final DefaultConfig config = new DefaultConfig().setMaxLevel(5).build();
    @Override public ResourceLocation getSpellResource() { return ID; }
    @Override public DefaultConfig getDefaultConfig() { return config; }
    @Override public CastType getCastType() { return CastType.INSTANT; }

    @Override public void onRecastFinished(ServerPlayer player, RecastInstance recastInstance, RecastResult result, ICastDataSerializable castData) {
        if (!(castData instanceof MultiTargetEntityCastData targets)) return;
        for (UUID id : targets.getTargets()) {
            if (player.serverLevel().getEntity(id) instanceof LivingEntity target && target.isAlive()) {
                target.addDeltaMovement(new Vec3(0.0, 1.0, 0.0));
                target.hurtMarked = true;
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 3));
            }
        }
    }
}
