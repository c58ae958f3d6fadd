package net.pelvanor.mageadditions.config;

/** The "firefly_swarm" section of mage_additions.json, read by FireflySwarmRework.reload. */
public final class FireflySwarmConfig {
    /**
     * Forced off while spell_reworks is off, without changing the stored value.
     */
    public boolean enabled = true;
    /** "damage" or "health"; anything else reads as "damage". */
    public String lifespan_mode = "damage";
    public double damage_budget = 40.0;
    public double health = 20.0;
    public double aggro_range = 12.0;
    public double follow_distance = 4.0;
}
