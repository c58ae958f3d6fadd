/*
 * Hooks the end of Iron's pocket dimension spell cast. When the caster is a server player already
 * inside the pocket dimension, it passes the player and spell level to PocketRoomRework.onCast.
 * Casts by other entities, or made outside that dimension, are left to the original spell only.
 */
package net.pelvanor.mageadditions.mixin;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.capabilities.magic.PocketDimensionManager;
import io.redspace.ironsspellbooks.spells.eldritch.PocketDimensionSpell;

import net.pelvanor.mageadditions.rework.PocketRoomRework;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PocketDimensionSpell.class, remap = false)
public abstract class PocketDimensionSpellMixin {
    /**
     * Injected at TAIL so the original cast has completed before the room is handled.
     */
    @Inject(method = "onCast", at = @At("TAIL"), remap = false)
    private void mageadditions$resizePocket(Level level, int spellLevel, LivingEntity caster, CastSource source,
            MagicData data, CallbackInfo ci) {
        if (caster instanceof ServerPlayer player && player.serverLevel().dimension().equals(PocketDimensionManager.POCKET_DIMENSION)) {
            PocketRoomRework.onCast(player, spellLevel);
        }
    }
}
