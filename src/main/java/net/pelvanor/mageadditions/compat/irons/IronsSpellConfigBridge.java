package net.pelvanor.mageadditions.compat.irons;

import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

/**
 * Reads a spell's settings straight from Iron's spell config. AbstractSpell.getMaxLevel() and
 * getRarity() are not used: this mod's mixins change their results, and those mixins call here.
 */
public final class IronsSpellConfigBridge {
    /**
     * Iron's own values for one spell, before this mod's level and rarity rules apply.
     */
    public record SpellSettings(boolean enabled, int maxLevel, SpellRarity minRarity) {
    }

    private IronsSpellConfigBridge() {
    }

    public static SpellSettings read(AbstractSpell spell) {
        // Iron's falls back to the spell's DefaultConfig for any value its config does not set.
        var config = SpellConfigManager.getSpellConfigValue(spell);
        // minRarity may be null; SpellRarityLimits.rarityFor treats that as the lowest rarity.
        return new SpellSettings(config.enabled(), config.maxLevel(), config.minRarity());
    }
}
