/*
 * Makes the rarity unlock check that another mixin adds to AbstractSpell take this mod's rarity
 * rules into account. The check's original boolean, with the spell, level and player, is passed to
 * RestrictionsRarityCompat.allow, whose return becomes the final result. require = 0 lets loading
 * go on when that method does not exist.
 */
package net.pelvanor.mageadditions.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityCompat;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AbstractSpell.class, priority = 500, remap = false)
public abstract class IronsRestrictionsRarityCompatMixin {
    @ModifyReturnValue(
            method = "irons_Restrictions$hasUnlockedRarity(Lio/redspace/ironsspellbooks/api/spells/AbstractSpell;ILnet/minecraft/world/entity/player/Player;)Z",
            at = @At("RETURN"),
            require = 0,
            remap = false)
    private boolean mageadditions$extendRestrictionsRarity(boolean original, AbstractSpell spell, int level, Player player) {
        return RestrictionsRarityCompat.allow(original, spell, level, player);
    }
}
