package net.pelvanor.mageadditions.config;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.pelvanor.mageadditions.client.ClientPocketDimensionLevelState;
import net.pelvanor.mageadditions.client.ClientSpellLevelState;
import net.pelvanor.mageadditions.compat.irons.IronsSpellConfigBridge;
import net.pelvanor.mageadditions.rework.PocketRoomRework;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

/**
 * Level caps and level-based rarities computed from Iron's spell config, never from
 * AbstractSpell.getMaxLevel()/getRarity(), which this mod's mixins route back here.
 */
public final class SpellRarityLimits {
    private static final String POCKET_DIMENSION = "irons_spellbooks:pocket_dimension";
    /** The level whose room radius, BASE_RADIUS + level - 1, first reaches MAX_RADIUS (30). */
    private static final int POCKET_REWORK_MAX_LEVEL = PocketRoomRework.MAX_RADIUS - PocketRoomRework.BASE_RADIUS + 1;

    private SpellRarityLimits() {
    }

    /** A value synced from the server wins; otherwise the rework's cap or Iron's config. Never below 1. */
    public static int configuredMaxLevel(AbstractSpell spell) {
        ResourceLocation id = spell.getSpellResource();
        // Matched on the full id string, so only Iron's pocket dimension spell gets the rework
        // cap.
        boolean pocket = POCKET_DIMENSION.equals(id.toString());
        // A pocket-specific synced value above 0 takes precedence over the per-spell synced value.
        int synced = pocket && ClientPocketDimensionLevelState.maxLevel() > 0
                ? ClientPocketDimensionLevelState.maxLevel() : ClientSpellLevelState.get(id);
        // A value of 0 or below counts as not synced.
        if (synced > 0) return synced;
        if (pocket && PocketRoomRework.enabled()) return POCKET_REWORK_MAX_LEVEL;
        // Clamped, so a configured maxLevel of 0 or below still allows level 1.
        return Math.max(1, IronsSpellConfigBridge.read(spell).maxLevel());
    }

    /**
     * The rarities from the configured minimum up to LEGENDARY (ANCIENT with Forbidden Tiers) split
     * getMinLevel()..configuredMaxLevel into equal consecutive bands, lowest first. For example with
     * a minimum of COMMON and levels 1..10, levels 1-2 are COMMON and 9-10 LEGENDARY. Levels outside
     * the range clamp to its ends.
     */
    public static SpellRarity rarityFor(AbstractSpell spell, int level) {
        SpellRarity[] all = SpellRarity.values();
        SpellRarity min = IronsSpellConfigBridge.read(spell).minRarity();
        // A missing minimum starts the bands at the lowest rarity.
        int first = min == null ? 0 : min.ordinal();
        // Forbidden Tiers adds its rarities after LEGENDARY; they are found by name.
        String topName = ModList.get().isLoaded("forbidden_tiers") ? "ANCIENT" : "LEGENDARY";
        int last = SpellRarity.LEGENDARY.ordinal();
        for (SpellRarity rarity : all) {
            // If no rarity has that name, last stays at LEGENDARY.
            if (rarity.name().equals(topName)) last = rarity.ordinal();
        }
        // Keeps at least one band when the minimum sits above the top rarity.
        last = Math.max(first, last);
        int minLevel = Math.max(1, spell.getMinLevel());
        // maxLevel is never below minLevel, so the divisor below is at least 1.
        int maxLevel = Math.max(minLevel, configuredMaxLevel(spell));
        int clamped = Math.max(minLevel, Math.min(maxLevel, level));
        int bands = last - first + 1;
        // Band index = position in the level range scaled to the number of rarities.
        int band = (int) ((long) (clamped - minLevel) * bands / (maxLevel - minLevel + 1));
        // band is at most bands - 1, so the index stays within first..last.
        return all[first + band];
    }
}
