package net.pelvanor.mageadditions.config;

/** The "frostwave" section of mage_additions.json, read by FrostwaveRework.reload. */
public final class FrostwaveConfig {
    /**
     * Forced off while spell_reworks is off, without changing the stored value.
     */
    public boolean enabled = true;
    /** "self" or "look"; anything else reads as "self". */
    public String cast_mode = "self";
    public float ice_friction = 1.05f;
    public boolean caster_immune = true;
    public boolean reduce_air_steering = true;
    public float air_steering_strength = 0.25f;
    /**
     * Passed on as stored; readFile range-checks only the relic loot chance.
     */
    public int air_steering_ticks = 8;
    public boolean boat_protection = true;
}
