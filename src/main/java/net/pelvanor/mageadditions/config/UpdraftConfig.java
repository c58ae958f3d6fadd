package net.pelvanor.mageadditions.config;

/** The "updraft" section of mage_additions.json, read by UpdraftRework.reload. */
public final class UpdraftConfig {
    /**
     * Forced off while spell_reworks is off, without changing the stored value.
     */
    public boolean enabled = true;
    public double extra_vertical_velocity = 0.60D;
}
