package net.pelvanor.mageadditions.config;

/** The "evasion" section of mage_additions.json. */
public final class EvasionConfig {
    /**
     * The only key of this section; MageAdditionsConfigEditor reads and saves it.
     */
    public boolean enabled = true;
}
