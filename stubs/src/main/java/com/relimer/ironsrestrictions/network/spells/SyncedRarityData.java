// Stand-in for Iron's Restrictions' SyncedRarityData (stubs/): the highest spell rarity a player has unlocked.
package com.relimer.ironsrestrictions.network.spells;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

public class SyncedRarityData {
    private SpellRarity configurableRarity = SpellRarity.COMMON;
    public SpellRarity getConfigurableRarity() { return configurableRarity; }
    public void setConfigurableRarity(SpellRarity rarity) { configurableRarity = rarity; }
}
