package net.pelvanor.mageadditions.config;

/** The "ice_tomb" section of mage_additions.json, read by IceTombRework.reload. */
public final class IceTombConfig {
    /**
     * Forced off while spell_reworks is off, without changing the stored value.
     */
    public boolean enabled = true;
    public double base_health = 10.0;
    public double health_per_level = 5.0;
    public double healing_multiplier = 2.0;
}
