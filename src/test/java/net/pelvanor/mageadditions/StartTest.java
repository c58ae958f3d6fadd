/*
 * Starts the host with no extra mods in a fresh config directory, then checks what the mod set up
 * while it loaded. It checks registry entries, clientbound payload ids, mixin application, and the
 * default values written to the three settings files. A single test covers all of this, since each
 * part is the outcome of the same start.
 */
package net.pelvanor.mageadditions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.pelvanor.mageadditions.registry.ModBlockEntities;
import net.pelvanor.mageadditions.registry.ModBlocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.StandinAgent;

class StartTest {
    @TempDir
    Path config;

    @Test
    void theLoaderConstructsTheModWhichRegistersItsPartsAppliesItsMixinsAndWritesItsSettings() throws Exception {
        Host host = Host.start(true, config);

        // Map equality with lists means every registry must hold exactly these paths, in this
        // order, with nothing else registered.
        assertEquals(Map.of(
                "minecraft:block", List.of("hex_block", "frostwave_ice"),
                "minecraft:item", List.of("domain_relic", "hex_block"),
                "minecraft:block_entity_type", List.of("hex_block"),
                "irons_spellbooks:spells", List.of("disintegrate_cobble")), host.registered());
        // The deferred holder and the vanilla registry must resolve to the same block object.
        assertEquals(ModBlocks.HEX_BLOCK.get(), BuiltInRegistries.BLOCK.get(id("hex_block")));
        assertTrue(ModBlockEntities.HEX_BLOCK.get() != null);
        assertTrue(SpellRegistry.REGISTRY.containsKey(id("disintegrate_cobble")));
        // Exactly these five payload ids must be registered for the client, no more.
        assertEquals(Set.of(id("frostwave_physics"), id("offline_player_echoes"), id("pocket_room_sync"),
                id("restrictions_rarity"), id("capture_target")), PayloadRegistrar.clientbound());

        List<String> mixins = Host.loadMixinTargets();
        // The mixin config lists 23 targets; each must show up as applied, and no failure may be
        // recorded.
        assertEquals(23, mixins.size());
        assertTrue(StandinAgent.APPLIED.containsAll(mixins), "applied: " + StandinAgent.APPLIED);
        assertTrue(StandinAgent.FAILURES.isEmpty(), StandinAgent.FAILURES.toString());

        JsonObject main = read("mage_additions.json");
        // Defaults written on first start: server additions on, a relic loot chance of 0.05, the
        // custom spell enabled, and loot cleanup on.
        assertTrue(main.get("server_additions").getAsBoolean());
        assertEquals(0.05, main.get("domain_relic_loot_chance").getAsDouble());
        assertTrue(main.getAsJsonObject("custom_spells").get("disintegrate_cobble").getAsBoolean());
        assertTrue(main.getAsJsonObject("loot").get("cleanup").getAsBoolean());
        assertTrue(read("mage_additions_hex.json").has("radius"));
        // The restrictions file starts in "legendary_plus" mode.
        assertEquals("legendary_plus", read("mage_additions_restrictions.json").get("rarity_mode").getAsString());
    }

    /**
     * Parses one settings file from the temp config directory; a missing file or a non-object root
     * throws.
     */
    private JsonObject read(String file) throws Exception {
        return JsonParser.parseString(Files.readString(config.resolve(file))).getAsJsonObject();
    }

    private static ResourceLocation id(String path) {
        // Every id here is in the mod's own namespace, "mageadditions".
        return ResourceLocation.fromNamespaceAndPath("mageadditions", path);
    }
}
