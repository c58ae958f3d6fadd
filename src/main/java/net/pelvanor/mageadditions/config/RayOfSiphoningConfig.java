package net.pelvanor.mageadditions.config;

/** The "ray_of_siphoning" section of mage_additions.json, read by RayOfSiphoningRework.reload. */
public final class RayOfSiphoningConfig {
    /**
     * Forced off while spell_reworks is off, keeping the multipliers and range as stored.
     */
    public boolean enabled = true;
    public double base_damage_multiplier = 1.75D;
    public double max_damage_multiplier = 3.50D;
    public double ramp_seconds = 1.50D;
    public double range = 16.0D;
    public boolean slow_target = true;
}
