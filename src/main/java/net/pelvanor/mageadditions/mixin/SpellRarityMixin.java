/*
 * Replaces the max level and rarity reported by every spell with values from SpellRarityLimits.
 * The configured max level is used only when the forbidden_tiers mod is loaded or the spell is
 * irons_spellbooks:pocket_dimension; otherwise the original is kept. Rarity always comes from the
 * configured level bounds.
 */
package net.pelvanor.mageadditions.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.pelvanor.mageadditions.config.SpellRarityLimits;
import net.neoforged.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AbstractSpell.class, remap = false, priority = 800)
public abstract class SpellRarityMixin {
    @ModifyReturnValue(method = "getMaxLevel", at = @At("RETURN"), remap = false)
    private int mageadditions$configuredMaxLevel(int original) {
        AbstractSpell spell = (AbstractSpell) (Object) this;
        if (!ModList.get().isLoaded("forbidden_tiers")
                && !spell.getSpellResource().toString().equals("irons_spellbooks:pocket_dimension")) {
            return original;
        }
        return SpellRarityLimits.configuredMaxLevel(spell);
    }

    @ModifyReturnValue(method = "getRarity", at = @At("RETURN"), remap = false)
    private SpellRarity mageadditions$rarityFromLevelBounds(SpellRarity original, int level) {
        // The original rarity is discarded, and rarity is recomputed from the spell and the
        // requested level alone.
        return SpellRarityLimits.rarityFor((AbstractSpell) (Object) this, level);
    }
}
