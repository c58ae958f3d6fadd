/*
 * Merges spell configuration JSON files saved on disk into the map Iron's spellbooks builds its
 * spell config from during a datapack sync. The map handed to buildConfigManager is swapped for a
 * copy that also holds each readable saved file, keyed by a spell id taken from the file's path.
 * Saved files win over datapack entries with the same id. Any error while walking the folder drops
 * all saved entries and passes the original map through unchanged.
 */
package net.pelvanor.mageadditions.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.pelvanor.mageadditions.MageAdditions;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = SpellConfigManager.class, remap = false)
public abstract class IronSpellConfigReloadMixin {
    /**
     * Index 0 replaces only the map argument; the boolean argument to buildConfigManager is left
     * as the caller passed it.
     */
    @ModifyArg(
            method = "onDatapackSync",
            at = @At(value = "INVOKE", target = "Lio/redspace/ironsspellbooks/api/config/SpellConfigManager;buildConfigManager(Ljava/util/Map;Z)Z"),
            index = 0,
            remap = false)
    private static Map<ResourceLocation, JsonElement> mageadditions$mergeSavedSpellConfigurations(Map<ResourceLocation, JsonElement> datapackOrDisk) {
        Path folder = SpellConfigManager.getSpellConfigDir().toPath();
        // With no config directory there is nothing to merge, so the original map goes through
        // unchanged and no copy is made.
        if (!Files.isDirectory(folder))
            return datapackOrDisk;

        // The datapack map is copied rather than changed in place, so the fallback on an outer
        // error can still return the untouched original.
        Map<ResourceLocation, JsonElement> merged = new HashMap<>(datapackOrDisk);
        int loaded = 0;
        try (Stream<Path> paths = Files.walk(folder)) {
            for (Path file : paths.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(".json"))
                    .toList()) {
                Path relative = folder.relativize(file);
                // Files directly in the folder have no namespace directory and are skipped; only
                // paths of two or more parts are used.
                if (relative.getNameCount() < 2)
                    continue;

                // Only the first directory and the file name make the id, so "ns/sub/x.json" and
                // "ns/x.json" both become "ns:x", and the one visited later replaces the earlier.
                String namespace = relative.getName(0).toString();
                String name = file.getFileName().toString();
                name = name.substring(0, name.length() - ".json".length());
                ResourceLocation spellId = ResourceLocation.tryBuild(namespace, name);
                // Files whose name does not make a valid id, or whose id is not a registered
                // spell, are ignored.
                if (spellId == null || !SpellRegistry.REGISTRY.containsKey(spellId))
                    continue;

                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    JsonElement json = JsonParser.parseReader(reader);
                    if (!json.isJsonObject()) {
                        MageAdditions.LOGGER.warn("Ignoring non-object spell config: {}", file);
                        continue;
                    }
                    // Put after the copy, so a saved file overrides a datapack entry for the same
                    // spell.
                    merged.put(spellId, json);
                    loaded++;
                } catch (Exception ex) {
                    // A single unreadable or malformed file is logged and skipped without stopping
                    // the others.
                    MageAdditions.LOGGER.warn("Could not load saved spell config {}: {}", file, ex.getMessage());
                }
            }
        } catch (Exception ex) {
            MageAdditions.LOGGER.error("Could not merge saved Iron's spell configs", ex);
            return datapackOrDisk;
        }

        if (loaded > 0) {
            MageAdditions.LOGGER.info("Merged {} saved Iron's spell configurations with {} datapack entries",
                    loaded, datapackOrDisk.size());
        }
        return merged;
    }
}
