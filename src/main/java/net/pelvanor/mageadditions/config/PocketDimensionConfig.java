package net.pelvanor.mageadditions.config;

/** The "pocket_dimension" section of mage_additions.json; off by default, as PocketRoomRework. */
public final class PocketDimensionConfig {
    /**
     * The room runs only when this and spell_reworks are both true.
     */
    public boolean enabled = false;
}
