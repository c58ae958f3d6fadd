/*
 * Loads, holds and writes the JSON settings that RestrictionsRarityCompat consults: a global
 * rarity mode, per-tier policies for Mythic and Ancient, and whether per-player grants also need
 * the Legendary unlock. reload reads the file into serverSettings, first creating it from
 * defaultText if it is absent. save merges the chosen values into the existing JSON, then swaps
 * them in. Clients get a separate synced copy through syncClient, which settings(true) prefers
 * until clearClient drops it.
 */
package net.pelvanor.mageadditions.compat.restrictions;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.pelvanor.mageadditions.MageAdditions;
import net.neoforged.fml.loading.FMLPaths;

public final class RestrictionsRarityConfig {
    /**
     * Global rule used when a tier's policy is INHERIT; RestrictionsRarityCompat decides how each
     * constant combines with the original answer.
     */
    public enum Mode {
        ORIGINAL, LEGENDARY_PLUS, PER_PLAYER, UNRESTRICTED;

        /**
         * Cycles through the constants in declaration order, so UNRESTRICTED.next() wraps to
         * ORIGINAL.
         */
        public Mode next() { Mode[] values = values(); return values[(ordinal() + 1) % values.length]; }
    }

    /**
     * Per-tier override: INHERIT defers to Mode, and every other value decides on its own.
     */
    public enum TierPolicy {
        INHERIT, LEGENDARY, PER_PLAYER, EVERYONE, DISABLED;

        public TierPolicy next() { TierPolicy[] values = values(); return values[(ordinal() + 1) % values.length]; }
    }

    /**
     * Each with method returns a changed copy, so an instance already handed out never changes.
     */
    public record Settings(Mode mode, TierPolicy mythic, TierPolicy ancient,
                           boolean grantsRequireLegendary) {
        // Defaults to LEGENDARY_PLUS with both tiers inheriting the global mode.
        public static Settings defaults() {
            return new Settings(Mode.LEGENDARY_PLUS, TierPolicy.INHERIT, TierPolicy.INHERIT, false);
        }

        public Settings withMode(Mode value) {
            return new Settings(value, mythic, ancient, grantsRequireLegendary);
        }

        public Settings withMythic(TierPolicy value) {
            return new Settings(mode, value, ancient, grantsRequireLegendary);
        }

        public Settings withAncient(TierPolicy value) {
            return new Settings(mode, mythic, value, grantsRequireLegendary);
        }

        public Settings withGrantPrerequisite(boolean value) {
            return new Settings(mode, mythic, ancient, value);
        }
    }

    private static final Path FILE =
            FMLPaths.CONFIGDIR.get().resolve("mage_additions_restrictions.json");
    /**
     * volatile so that a reload or save on one thread is seen by readers on other threads; it
     * holds the defaults until reload first succeeds.
     */
    private static volatile Settings serverSettings = Settings.defaults();
    /**
     * Null means no settings have been synced, so the client falls back to serverSettings.
     */
    private static volatile Settings syncedClientSettings;

    private RestrictionsRarityConfig() {}

    public static Settings settings(boolean client) {
        Settings synced = syncedClientSettings;
        // The synced copy is used only when client is true and a copy has arrived.
        return client && synced != null ? synced : serverSettings;
    }

    public static Mode mode(boolean client) { return settings(client).mode(); }

    public static synchronized void reload() {
        try {
            Files.createDirectories(FILE.getParent());
            // A missing file is first written with the defaults, which also list the allowed
            // values for each key.
            if (Files.notExists(FILE)) Files.writeString(FILE, defaultText(), StandardCharsets.UTF_8);
            JsonObject json = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
            Settings defaults = Settings.defaults();
            // Keys absent from the file fall back to defaults; an unknown enum name or a value of
            // the wrong type throws and is caught below.
            Settings candidate = new Settings(parseMode(json, defaults.mode()),
                    parsePolicy(json, "mythic_policy", defaults.mythic()),
                    parsePolicy(json, "ancient_policy", defaults.ancient()),
                    json.has("grants_require_legendary")
                            ? json.get("grants_require_legendary").getAsBoolean()
                            : defaults.grantsRequireLegendary());
            // Replaced only after every field has parsed, so a bad file keeps the previous values
            // rather than a partial mix.
            serverSettings = candidate;
            MageAdditions.LOGGER.info("Iron's Restrictions rarity compatibility: mode {}, mythic {}, ancient {}, grants require legendary {}",
                    candidate.mode(), candidate.mythic(), candidate.ancient(), candidate.grantsRequireLegendary());
        } catch (Exception error) {
            MageAdditions.LOGGER.error("Invalid Restrictions compatibility config (retaining previous values)", error);
        }
    }

    private static Mode parseMode(JsonObject json, Mode fallback) {
        // Values are matched regardless of case by upper-casing with Locale.ROOT, so "per_player"
        // becomes PER_PLAYER; an unknown name throws from valueOf.
        return json.has("rarity_mode")
                ? Mode.valueOf(json.get("rarity_mode").getAsString().toUpperCase(Locale.ROOT))
                : fallback;
    }

    private static TierPolicy parsePolicy(JsonObject json, String key, TierPolicy fallback) {
        return json.has(key) ? TierPolicy.valueOf(json.get(key).getAsString().toUpperCase(Locale.ROOT)) : fallback;
    }

    /**
     * Changes only the mode and keeps the current tier policies and grant prerequisite.
     */
    public static synchronized void save(Mode mode) throws IOException { save(serverSettings.withMode(mode)); }

    public static synchronized void save(Settings selected) throws IOException {
        Files.createDirectories(FILE.getParent());
        JsonObject json;
        try {
            // Existing keys, including the _options notes, are kept and only the four settings
            // keys are overwritten. Content that cannot be parsed becomes an IOException before
            // anything is written.
            json = Files.exists(FILE) ? JsonParser.parseString(
                    Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        } catch (RuntimeException error) {
            throw new IOException("Invalid existing Restrictions config", error);
        }
        json.addProperty("rarity_mode", selected.mode().name().toLowerCase(Locale.ROOT));
        json.addProperty("mythic_policy", selected.mythic().name().toLowerCase(Locale.ROOT));
        json.addProperty("ancient_policy", selected.ancient().name().toLowerCase(Locale.ROOT));
        json.addProperty("grants_require_legendary", selected.grantsRequireLegendary());
        Files.writeString(FILE, new GsonBuilder().setPrettyPrinting().create()
                .toJson(json) + "\n", StandardCharsets.UTF_8);
        // The in-memory settings change only after the write succeeds; a failed write throws and
        // leaves them as they were.
        serverSettings = selected;
    }

    public static void syncClient(Settings value) { syncedClientSettings = value; }

    public static void clearClient() { syncedClientSettings = null; }

    private static String defaultText() {
        return "{\n" +
                "  \"rarity_mode\": \"legendary_plus\",\n" +
                "  \"mythic_policy\": \"inherit\",\n" +
                "  \"ancient_policy\": \"inherit\",\n" +
                "  \"grants_require_legendary\": false,\n" +
                "  \"_mode_options\": \"original | legendary_plus | per_player | unrestricted\",\n" +
                "  \"_tier_options\": \"inherit | legendary | per_player | everyone | disabled\"\n" +
                "}\n";
    }
}
