package net.pelvanor.mageadditions.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.pelvanor.mageadditions.MageAdditions;
import net.pelvanor.mageadditions.rework.FireflySwarmRework;
import net.pelvanor.mageadditions.rework.FrostwaveRework;
import net.pelvanor.mageadditions.rework.IceTombRework;
import net.pelvanor.mageadditions.rework.PocketRoomRework;
import net.pelvanor.mageadditions.rework.RayOfSiphoningRework;
import net.pelvanor.mageadditions.rework.UpdraftRework;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The mod's main settings file, mage_additions.json: the module switches, the custom spells, the
 * loot changes and one section per spell rework.
 */
public final class CastTimeOverrides {
    /**
     * Pretty printing keeps the file readable by hand; the special-value option lets NaN or
     * Infinity be written instead of Gson throwing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeSpecialFloatingPointValues().create();
    /**
     * One file in the game's config directory holds every section.
     */
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("mage_additions.json");

    /**
     * error is null on success and otherwise holds a message meant for the user.
     */
    public record ReloadResult(boolean success, String error) {
    }

    /** The six switches of the "loot" section, by the keys the file uses. */
    public record LootSettings(boolean mage, boolean chests, boolean bookshelves, boolean ink, boolean curios,
                               boolean cleanup) {
        /**
         * An unknown key reads as off.
         */
        public boolean isOn(String key) {
            return switch (key) {
                case "mage" -> mage;
                case "chests" -> chests;
                case "bookshelves" -> bookshelves;
                case "ink" -> ink;
                case "curios" -> curios;
                case "cleanup" -> cleanup;
                default -> false;
            };
        }

        /** An unknown key changes nothing. */
        public LootSettings withToggle(String key, boolean on) {
            return new LootSettings("mage".equals(key) ? on : mage, "chests".equals(key) ? on : chests,
                    "bookshelves".equals(key) ? on : bookshelves, "ink".equals(key) ? on : ink,
                    "curios".equals(key) ? on : curios, "cleanup".equals(key) ? on : cleanup);
        }
    }

    /** A plain class rather than the record, so keys missing from the file keep their default of true. */
    private static final class Loot {
        boolean mage = true, chests = true, bookshelves = true, ink = true, curios = true, cleanup = true;
    }

    /** The file's layout; Gson writes the fields in this order. */
    private static final class Settings {
        /**
         * Field names are the JSON keys; renaming one makes existing files lose that value, which
         * then takes its default.
         */
        boolean server_additions = true;
        boolean spell_reworks = true;
        /**
         * A LinkedHashMap keeps the written keys in a stable order; spells absent from it count as
         * on.
         */
        Map<String, Boolean> custom_spells = new LinkedHashMap<>(Map.of("disintegrate_cobble", true));
        boolean domain_relic_loot = true;
        /**
         * Clamped to 0..1 when read, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
         */
        double domain_relic_loot_chance = 0.05;
        Loot loot = new Loot();
        EvasionConfig evasion = new EvasionConfig();
        FireflySwarmConfig firefly_swarm = new FireflySwarmConfig();
        FrostwaveConfig frostwave = new FrostwaveConfig();
        IceTombConfig ice_tomb = new IceTombConfig();
        PocketDimensionConfig pocket_dimension = new PocketDimensionConfig();
        RayOfSiphoningConfig ray_of_siphoning = new RayOfSiphoningConfig();
        UpdraftConfig updraft = new UpdraftConfig();
    }

    /** Replaced whole on each successful reload, so readers never see a mix of old and new values. */
    private static volatile Settings settings = new Settings();

    private CastTimeOverrides() {
    }

    /**
     * Reads the file (the first run writes the defaults) and hands each rework its section. A file
     * that cannot be read or parsed leaves the previous settings, and the reworks, as they were.
     */
    public static synchronized ReloadResult reload() {
        Settings loaded;
        try {
            loaded = readFile();
        } catch (Exception exception) {
            MageAdditions.LOGGER.error("Unable to read mage_additions.json; keeping last known settings", exception);
            return new ReloadResult(false, "Could not read mage_additions.json: " + exception.getMessage());
        }
        // From here on, getters such as spellReworksEnabled report the newly read file.
        settings = loaded;
        // Copies, so switching a rework off below never touches the stored sections.
        FireflySwarmConfig firefly = copy(loaded.firefly_swarm, FireflySwarmConfig.class);
        FrostwaveConfig frostwave = copy(loaded.frostwave, FrostwaveConfig.class);
        IceTombConfig iceTomb = copy(loaded.ice_tomb, IceTombConfig.class);
        RayOfSiphoningConfig ray = copy(loaded.ray_of_siphoning, RayOfSiphoningConfig.class);
        UpdraftConfig updraft = copy(loaded.updraft, UpdraftConfig.class);
        if (!loaded.spell_reworks) {
            // The master switch turns every rework off but keeps its other values.
            firefly.enabled = frostwave.enabled = iceTomb.enabled = ray.enabled = updraft.enabled = false;
        }
        FireflySwarmRework.reload(firefly);
        FrostwaveRework.reload(frostwave);
        IceTombRework.reload(iceTomb);
        RayOfSiphoningRework.reload(ray);
        UpdraftRework.reload(updraft);
        // The pocket room takes only an on/off flag, and it is on only when both switches are on.
        PocketRoomRework.reload(loaded.spell_reworks && loaded.pocket_dimension.enabled);
        MageAdditions.LOGGER.info("Mage Additions: serverAdditions={}, spellReworks={}, domainRelicLoot={} (chance {})",
                loaded.server_additions, loaded.spell_reworks, loaded.domain_relic_loot, loaded.domain_relic_loot_chance);
        return new ReloadResult(true, null);
    }

    /**
     * Creates the directory and a default file when missing, then fills every null section with
     * its default, so callers never see a null section.
     */
    private static Settings readFile() throws IOException {
        Files.createDirectories(PATH.getParent());
        // Only a missing file is written; an existing file is never replaced here, even when it
        // does not parse.
        if (Files.notExists(PATH))
            Files.writeString(PATH, GSON.toJson(new Settings()), StandardCharsets.UTF_8);
        // Malformed JSON throws here, and reload then keeps the previous settings.
        Settings loaded = GSON.fromJson(Files.readString(PATH, StandardCharsets.UTF_8), Settings.class);
        // An empty file parses to null and counts as the defaults; a section written as null does too.
        Settings result = loaded != null ? loaded : new Settings();
        // A fresh default instance, so a filled-in section is never shared with another Settings.
        Settings defaults = new Settings();
        result.custom_spells = Objects.requireNonNullElse(result.custom_spells, defaults.custom_spells);
        result.loot = Objects.requireNonNullElse(result.loot, defaults.loot);
        result.evasion = Objects.requireNonNullElse(result.evasion, defaults.evasion);
        result.firefly_swarm = Objects.requireNonNullElse(result.firefly_swarm, defaults.firefly_swarm);
        result.frostwave = Objects.requireNonNullElse(result.frostwave, defaults.frostwave);
        result.ice_tomb = Objects.requireNonNullElse(result.ice_tomb, defaults.ice_tomb);
        result.pocket_dimension = Objects.requireNonNullElse(result.pocket_dimension, defaults.pocket_dimension);
        result.ray_of_siphoning = Objects.requireNonNullElse(result.ray_of_siphoning, defaults.ray_of_siphoning);
        result.updraft = Objects.requireNonNullElse(result.updraft, defaults.updraft);
        // A chance outside 0..1 is clamped; NaN would make every roll succeed, so it takes the default.
        result.domain_relic_loot_chance = Double.isFinite(result.domain_relic_loot_chance)
                ? Math.max(0.0, Math.min(1.0, result.domain_relic_loot_chance)) : defaults.domain_relic_loot_chance;
        return result;
    }

    /**
     * A round trip through a JSON tree gives an independent copy of the section.
     */
    private static <T> T copy(Object section, Class<T> type) {
        return GSON.fromJson(GSON.toJsonTree(section), type);
    }

    /**
     * A fresh copy of one section (the file key, e.g. "frostwave") as the file holds it now, or as
     * the last good settings hold it when the file cannot be read.
     */
    public static synchronized <T> T readSection(String key, Class<T> type) {
        Settings current;
        try {
            // Reads the file rather than the cached settings, so the editor shows edits made on
            // disk before any reload.
            current = readFile();
        } catch (Exception exception) {
            // Falling back keeps the editor usable while the file is broken.
            current = settings;
        }
        // An unknown key yields null.
        return GSON.fromJson(GSON.toJsonTree(current).getAsJsonObject().get(key), type);
    }

    /**
     * Writes one section into the file, keeping every other key as it is, then reloads. A file that
     * does not parse is not overwritten.
     */
    public static synchronized ReloadResult saveSection(String key, Object section) {
        try {
            Files.createDirectories(PATH.getParent());
            // Edited as a raw JsonObject, so unknown keys and the other sections survive the write
            // unchanged.
            JsonObject json = Files.exists(PATH)
                    ? JsonParser.parseString(Files.readString(PATH, StandardCharsets.UTF_8)).getAsJsonObject()
                    : GSON.toJsonTree(new Settings()).getAsJsonObject();
            // Replaces the whole section with the given object's fields.
            json.add(key, GSON.toJsonTree(section));
            Files.writeString(PATH, GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            MageAdditions.LOGGER.error("Unable to save the {} section of mage_additions.json", key, exception);
            return new ReloadResult(false, "Could not save mage_additions.json: " + exception.getMessage());
        }
        // Reloading applies the saved section at once, and its result decides success.
        return reload();
    }

    public static boolean serverAdditionsEnabled() { return settings.server_additions; }

    public static boolean spellReworksEnabled() { return settings.spell_reworks; }

    public static boolean copperAndSplashCleanupEnabled() { return settings.loot.cleanup; }

    /**
     * One read of the volatile field, so both switches come from the same load.
     */
    public static boolean domainRelicLootEnabled() {
        Settings current = settings;
        return current.server_additions && current.domain_relic_loot;
    }

    public static double domainRelicLootChance() { return settings.domain_relic_loot_chance; }

    public static boolean customSpellUsable(AbstractSpell spell) { return configuredCustomSpellUsable(spell); }

    /** Server additions on and the spell's custom_spells switch on; a spell missing from the map counts as on. */
    public static boolean configuredCustomSpellUsable(AbstractSpell spell) {
        // One read of the volatile field, so both checks use the same load.
        Settings current = settings;
        return current.server_additions
                && !Boolean.FALSE.equals(current.custom_spells.get(spell.getSpellResource().getPath()));
    }

    /**
     * Copied into the record, so callers cannot change the live settings.
     */
    public static LootSettings lootSettings() {
        Loot loot = settings.loot;
        return new LootSettings(loot.mage, loot.chests, loot.bookshelves, loot.ink, loot.curios, loot.cleanup);
    }

    /** The record's component names are the file's keys, so Gson writes it as the section itself. */
    public static ReloadResult saveLootSettings(LootSettings loot) { return saveSection("loot", loot); }
}
