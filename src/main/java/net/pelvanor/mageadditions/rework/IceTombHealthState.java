package net.pelvanor.mageadditions.rework;

/** Per-entity variable-health state for Ice Tomb. */
public interface IceTombHealthState {
    /**
     * Prefixed with the mod id so it does not collide with other members on the entities that
     * implement it.
     */
    float mageadditions$getTombHealth();

    void mageadditions$setTombHealth(float health);
}
