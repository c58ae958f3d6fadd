// Stand-in for Iron's SpellConfigManager (stubs/): per-spell JSON config over the spell's DefaultConfig.
package io.redspace.ironsspellbooks.api.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import java.io.File;
import java.util.*;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public class SpellConfigManager {
    public record SpellConfig(boolean enabled, int maxLevel, SpellRarity minRarity) {}
    private static volatile Map<ResourceLocation, JsonObject> entries = Map.of();

    public static File getSpellConfigDir() { return FMLPaths.CONFIGDIR.get().resolve("irons_spellbooks").resolve("spells").toFile(); }

    public static SpellConfig getSpellConfigValue(AbstractSpell spell) {
        DefaultConfig d = spell.getDefaultConfig();
        JsonObject o = entries.getOrDefault(spell.getSpellResource(), new JsonObject());
        return new SpellConfig(o.has("enabled") ? o.get("enabled").getAsBoolean() : d.enabled,
                o.has("max_level") ? o.get("max_level").getAsInt() : d.maxLevel,
                o.has("min_rarity") ? SpellRarity.valueOf(o.get("min_rarity").getAsString().toUpperCase(Locale.ROOT)) : d.minRarity);
    }

    // Called with the datapack's spell config entries when they are synced.
    public static void onDatapackSync(Map<ResourceLocation, JsonElement> datapackEntries) {
        buildConfigManager(datapackEntries, true);
    }

    // Replaces (or, with replace false, extends) the entries; true when they changed.
    private static boolean buildConfigManager(Map<ResourceLocation, JsonElement> source, boolean replace) {
        Map<ResourceLocation, JsonObject> next = new HashMap<>(replace ? Map.of() : entries);
        source.forEach((id, json) -> { if (json.isJsonObject()) next.put(id, json.getAsJsonObject()); });
        boolean changed = !next.equals(entries);
        entries = next;
        return changed;
    }
}
