/*
 * Keeps the Hex Block settings in a pretty-printed JSON file in the loader's config directory and
 * serves them from one in-memory Settings snapshot. reload creates the file with defaults when it
 * is absent, parses it, clamps and normalizes the values, writes the normalized form back and
 * swaps in the snapshot. A failure before the swap keeps the previous settings. save checks its
 * arguments, writes the file, and swaps the snapshot only after the write succeeds. The getters
 * read whatever snapshot is current.
 */
package net.pelvanor.mageadditions.server.hex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.pelvanor.mageadditions.MageAdditions;
import net.neoforged.fml.loading.FMLPaths;

/** Mutable config for the Hex Block, which is disabled by default. */
public final class HexConfig {
    public enum TargetMode {
        EVERYONE,
        ENEMIES_ONLY
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static final class Settings {
        public boolean enabled = false;
        public int radius = 16;
        public int max_spells = 3;
        public String target_mode = TargetMode.EVERYONE.name();
    }

    private static final Path PATH = FMLPaths.CONFIGDIR
            .get().resolve("mage_additions_hex.json");
    /**
     * Volatile so other threads see a replaced snapshot; updates swap the whole reference instead
     * of editing fields of the live object.
     */
    private static volatile Settings settings = new Settings();

    private HexConfig() {}

    public static void reload() {
        try {
            Files.createDirectories(PATH.getParent());
            if (Files.notExists(PATH))
                Files.writeString(PATH, GSON.toJson(new Settings()), StandardCharsets.UTF_8);
            // Gson returns null for an empty file, which falls back to defaults below.
            Settings loaded = GSON.fromJson(Files.readString(PATH, StandardCharsets.UTF_8), Settings.class);
            settings = normalized(loaded != null ? loaded : new Settings());
            // Writing back persists the clamped values, so a radius of 100 in the file becomes 64
            // on disk.
            Files.writeString(PATH, GSON.toJson(settings), StandardCharsets.UTF_8);
            MageAdditions.LOGGER.info("Hex Block: enabled={}, radius={}, spellSlots={}, targetMode={}",
                    enabled(), radius(), maxSpells(), targetMode());
        } catch (Exception exception) {
            MageAdditions.LOGGER.error("Unable to read Hex Block settings; keeping last known settings", exception);
        }
    }

    public static synchronized boolean save(boolean enabled, int radius, int slots, TargetMode mode) {
        // Out-of-range input is refused with nothing written: radius must be 1 to 64 and slots 1
        // to 10.
        if (radius < 1 || radius > 64 || slots < 1 || slots > 10 || mode == null)
            return false;
        Settings s = new Settings();
        s.enabled = enabled;
        s.radius = radius;
        s.max_spells = slots;
        s.target_mode = mode.name();
        try {
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(s), StandardCharsets.UTF_8);
            // Swapped only after the write, so a failed write leaves memory matching the old file.
            settings = s;
            return true;
        } catch (Exception exception) {
            MageAdditions.LOGGER.error("Unable to save Hex Block settings", exception);
            return false;
        }
    }

    private static Settings normalized(Settings s) {
        s.radius = Math.max(1, Math.min(64, s.radius));
        s.max_spells = Math.max(1, Math.min(10, s.max_spells));
        try {
            // Matching ignores case, so "enemies_only" becomes ENEMIES_ONLY; an unknown or null
            // name throws and falls back to EVERYONE.
            s.target_mode = TargetMode.valueOf(s.target_mode.toUpperCase(Locale.ROOT)).name();
        } catch (Exception ignored) {
            s.target_mode = TargetMode.EVERYONE.name();
        }
        return s;
    }

    public static boolean enabled() { return settings.enabled; }
    public static int radius() { return settings.radius; }
    public static int maxSpells() { return settings.max_spells; }

    public static TargetMode targetMode() {
        try {
            return TargetMode.valueOf(settings.target_mode);
        } catch (Exception ignored) {
            return TargetMode.EVERYONE;
        }
    }
}
