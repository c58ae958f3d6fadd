/*
 * Thin wrappers that tie each editor screen to one top-level key of mage_additions.json, passing
 * that key and the section's class to CastTimeOverrides. Reads parse the file afresh and fall back
 * to the last good settings when it cannot be read. Saves merge one key and then reload, so the
 * returned ReloadResult reflects both the write and the reload. Each key must equal a field name
 * of CastTimeOverrides.Settings; a misspelled key reads as null and saves as an extra key that is
 * never read back.
 */
package net.pelvanor.mageadditions.client;

import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.pelvanor.mageadditions.config.EvasionConfig;
import net.pelvanor.mageadditions.config.FireflySwarmConfig;
import net.pelvanor.mageadditions.config.FrostwaveConfig;
import net.pelvanor.mageadditions.config.PocketDimensionConfig;
import net.pelvanor.mageadditions.config.RayOfSiphoningConfig;

/**
 * Reads and saves the rework sections of mage_additions.json for the editor screens. Each read
 * returns a fresh copy the screen may change freely; each save writes that section into the file
 * and reloads the whole file.
 */
public final class MageAdditionsConfigEditor {
    private MageAdditionsConfigEditor() {
    }

    public static EvasionConfig readEvasion() { return CastTimeOverrides.readSection("evasion", EvasionConfig.class); }

    /**
     * success is false when either the write or the following reload fails.
     */
    public static CastTimeOverrides.ReloadResult saveEvasion(EvasionConfig config) {
        return CastTimeOverrides.saveSection("evasion", config);
    }

    public static FireflySwarmConfig readFireflySwarm() {
        return CastTimeOverrides.readSection("firefly_swarm", FireflySwarmConfig.class);
    }

    public static CastTimeOverrides.ReloadResult saveFireflySwarm(FireflySwarmConfig config) {
        return CastTimeOverrides.saveSection("firefly_swarm", config);
    }

    public static FrostwaveConfig readFrostwave() { return CastTimeOverrides.readSection("frostwave", FrostwaveConfig.class); }

    public static CastTimeOverrides.ReloadResult saveFrostwave(FrostwaveConfig config) {
        return CastTimeOverrides.saveSection("frostwave", config);
    }

    /**
     * The saved enabled flag only reaches PocketRoomRework when spell_reworks is also on, since
     * reload passes both ANDed together.
     */
    public static PocketDimensionConfig readPocketDimension() {
        return CastTimeOverrides.readSection("pocket_dimension", PocketDimensionConfig.class);
    }

    public static CastTimeOverrides.ReloadResult savePocketDimension(PocketDimensionConfig config) {
        return CastTimeOverrides.saveSection("pocket_dimension", config);
    }

    public static RayOfSiphoningConfig readRayOfSiphoning() {
        return CastTimeOverrides.readSection("ray_of_siphoning", RayOfSiphoningConfig.class);
    }

    public static CastTimeOverrides.ReloadResult saveRayOfSiphoning(RayOfSiphoningConfig config) {
        return CastTimeOverrides.saveSection("ray_of_siphoning", config);
    }
}
