/*
 * Checks the compatibility layer that changes Iron's Restrictions rarity checks, with Forbidden
 * Tiers also loaded unless a test restarts the host without it. The tests set a player's unlocked
 * rarity and save settings (mode, mythic and ancient tier policy, grant prerequisite). Then they
 * call the mixed-in hasUnlockedRarity check through ok, or cast for real. They also cover syncing
 * settings and each player's extra tier to the client, per-player grants kept in saved data across
 * restarts, and reading and writing the JSON settings file. After each test the host is restarted
 * with both mods and the default settings are saved again, so tests do not depend on order.
 */
package net.pelvanor.mageadditions;

import static net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityConfig.Mode.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.*;

import com.google.gson.*;
import com.relimer.ironsrestrictions.network.spells.SyncedRarityData;
import com.relimer.ironsrestrictions.registries.DataAttachmentRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.*;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.pelvanor.mageadditions.client.RestrictionsRarityScreen;
import net.pelvanor.mageadditions.compat.restrictions.*;
import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityConfig.*;
import net.pelvanor.mageadditions.network.payload.RestrictionsRaritySyncPayload;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.*;

class RestrictionsRarityTest {
    /**
     * Static and shared, so the settings file and the host's config live in one directory for the
     * whole class.
     */
    @TempDir static Path config;
    static Host host;
    static AbstractSpell frost;
    static final String FROST = "irons_spellbooks:frostwave";
    /**
     * Baseline settings; each test derives its variants from this object with the with* methods.
     */
    static final Settings DEFAULTS = Settings.defaults();

    @BeforeAll
    static void start() {
        // Loads both Iron's Restrictions and Forbidden Tiers; the rarity numbers in the ok comment
        // depend on the latter.
        host = Host.start(true, config, "irons_restrictions", "forbidden_tiers");
        host.startServer();
        // Read after the server starts, from the spell registry.
        frost = SpellRegistry.FROSTWAVE_SPELL.get();
    }

    @AfterEach
    void reset() throws IOException {
        ClientSide.disconnect();
        // Restores both mods because one test restarts the host with only Iron's Restrictions. The
        // defaults are saved afterwards so they apply to the restored host.
        Host.start(true, config, "irons_restrictions", "forbidden_tiers");
        save(DEFAULTS);
    }

    // Frostwave with Forbidden Tiers: level 6 is LEGENDARY, 8 MYTHIC, 10 ANCIENT.
    static boolean ok(Player player, int level) { return frost.irons_Restrictions$hasUnlockedRarity(frost, level, player); }

    /**
     * Every player joins the overworld at y 64, z 0.5; only the x coordinate and name vary.
     */
    static ServerPlayer join(String name, double x) { return host.join(name, host.overworld(), x, 64, 0.5); }

    static void save(Settings settings) throws IOException { RestrictionsRarityConfig.save(settings); }

    /**
     * Sets the configurable rarity on the player's attachment and returns that same data object,
     * so a test can lower it again later.
     */
    static SyncedRarityData unlock(Player player, SpellRarity rarity) {
        SyncedRarityData data = player.getData(DataAttachmentRegistry.RARITY_DATA);
        data.setConfigurableRarity(rarity);
        return data;
    }

    @Test
    void aJoiningPlayerAndAScreenChangeSyncTheSettingsAndEachPlayersTierToTheClient() {
        ServerPlayer other = join("Other", 2.5);
        ServerPlayer dev = join("Dev", 0.5);
        // The tier-1 grant is made while Dev is online. Dev then leaves and rejoins, so the join
        // payload shows the grant read back from saved data.
        ExtraTierSavedData.get(host.server).grant(dev.getUUID(), 1);
        host.leave(dev);
        dev = join("Dev", 0.5);
        // The payload fields are mode, mythic policy, ancient policy, grant prerequisite and this
        // player's extra tier; LEGENDARY_PLUS is the default mode.
        assertEquals(new RestrictionsRaritySyncPayload("LEGENDARY_PLUS", "INHERIT", "INHERIT", false, 1), sent(dev));
        Player local = ClientSide.connect(dev);
        assertFalse(ok(local, 8));
        RestrictionsRarityScreen screen = new RestrictionsRarityScreen(null);
        Minecraft.getInstance().setScreen(screen);
        // Finds the screen's mode button by its label starting with "Global" and clicks just
        // inside its top-left corner.
        var global = screen.children().stream().filter(w -> w.getMessage().getString().startsWith("Global")).findFirst().orElseThrow();
        screen.mouseClicked(global.getX() + 1, global.getY() + 1, 0);
        // One tick after the click, each online player gets the new mode with their own tier: 0
        // for Other, 1 for Dev.
        host.tick(1);
        assertEquals(new RestrictionsRaritySyncPayload("PER_PLAYER", "INHERIT", "INHERIT", false, 0), sent(other));
        assertEquals(new RestrictionsRaritySyncPayload("PER_PLAYER", "INHERIT", "INHERIT", false, 1), sent(dev));
        assertEquals(PER_PLAYER, RestrictionsRarityConfig.mode(true));
        // On the client, PER_PLAYER with Dev's tier 1 allows the mythic level 8 but not the
        // ancient level 10.
        assertTrue(ok(local, 8));
        assertFalse(ok(local, 10));
    }

    /**
     * Reads what the test host's payload registrar recorded as received for this player and
     * returns the last rarity sync payload, or null.
     */
    static RestrictionsRaritySyncPayload sent(ServerPlayer player) {
        return PayloadRegistrar.received(player).stream().filter(p -> p instanceof RestrictionsRaritySyncPayload)
                .map(p -> (RestrictionsRaritySyncPayload) p).reduce((a, b) -> b).orElse(null);
    }

    @Test
    void theGlobalModeWidensIronsRestrictionsCheckAndARefusedCastDoesNotHappen() throws IOException {
        ServerPlayer caster = join("Caster", 10.5);
        ServerPlayer target = join("Target", 11.5);
        // The data object is kept so the unlocked rarity can be lowered to EPIC later without a
        // lookup.
        SyncedRarityData unlocked = unlock(caster, SpellRarity.LEGENDARY);
        save(DEFAULTS.withMode(ORIGINAL));
        assertTrue(ok(caster, 6));
        // In ORIGINAL mode a LEGENDARY player may use level 6 but not 8; the refused cast returns
        // false and the nearby target is not slowed.
        assertFalse(host.cast(caster, FROST, 8));
        assertFalse(target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        save(DEFAULTS);
        // The default mode lets the LEGENDARY player through at both 8 and 10.
        assertTrue(ok(caster, 8) && ok(caster, 10));
        assertTrue(host.cast(caster, FROST, 8));
        // The permitted cast actually runs and slows the target.
        assertTrue(target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        unlocked.setConfigurableRarity(SpellRarity.EPIC);
        // Dropping to EPIC under the default mode also refuses level 6, the plain LEGENDARY level.
        assertFalse(ok(caster, 8) || ok(caster, 6));
        save(DEFAULTS.withMode(UNRESTRICTED));
        assertTrue(ok(caster, 10) && ok(caster, 6));
        // Without Forbidden Tiers only UNRESTRICTED widens; level 10 is then LEGENDARY.
        Host.start(true, config, "irons_restrictions");
        assertTrue(ok(caster, 10));
        save(DEFAULTS);
        assertFalse(ok(caster, 10));
    }

    @Test
    void mythicAndAncientFollowTheirTierPolicyAndSavedPerPlayerGrants() throws IOException {
        ServerPlayer player = join("Tier", 20.5);
        unlock(player, SpellRarity.COMMON);
        // The DISABLED mythic policy refuses level 8 even in UNRESTRICTED mode, while ancient
        // (INHERIT) still allows 10.
        save(DEFAULTS.withMode(UNRESTRICTED).withMythic(TierPolicy.DISABLED));
        assertFalse(ok(player, 8));
        assertTrue(ok(player, 10));
        save(DEFAULTS.withMythic(TierPolicy.EVERYONE));
        assertTrue(ok(player, 8));
        save(DEFAULTS.withMythic(TierPolicy.LEGENDARY));
        // The LEGENDARY policy passes only once the player has LEGENDARY unlocked.
        assertFalse(ok(player, 8));
        unlock(player, SpellRarity.LEGENDARY);
        assertTrue(ok(player, 8));
        Settings perPlayer = DEFAULTS.withMode(ORIGINAL).withMythic(TierPolicy.PER_PLAYER).withAncient(TierPolicy.PER_PLAYER);
        save(perPlayer);
        assertFalse(ok(player, 8));
        // A grant of 2 opens both mythic and ancient.
        ExtraTierSavedData.get(host.server).grant(player.getUUID(), 2);
        assertTrue(ok(player, 8) && ok(player, 10));
        // Granting 1 after 2 lowers the player to tier 1, so the saved value is replaced rather
        // than raised.
        ExtraTierSavedData.get(host.server).grant(player.getUUID(), 1);
        assertTrue(ok(player, 8));
        assertFalse(ok(player, 10));
        // With the grant prerequisite on, the tier-1 grant alone no longer lets an EPIC player use
        // level 8.
        save(perPlayer.withGrantPrerequisite(true));
        unlock(player, SpellRarity.EPIC);
        assertFalse(ok(player, 8));
        save(perPlayer);
        host.stopServer();
        host.startServer();
        player = join("Tier", 20.5);
        // The grant of 1 survives a server stop and start and applies again to the rejoined
        // player.
        assertEquals(1, ExtraTierSavedData.get(host.server).tier(player.getUUID()));
        assertTrue(ok(player, 8));
    }

    @Test
    void theSettingsFileHasDefaultsAndHintsIsReadCaseInsensitivelyKeptWhenMalformedAndSavedWithItsExtraKeys() throws IOException {
        Path file = config.resolve("mage_additions_restrictions.json");
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // The defaults file stores policy names in lower case and carries the option-hint keys.
        assertEquals("inherit", json.get("mythic_policy").getAsString());
        assertTrue(json.has("_mode_options") && json.has("_tier_options"));
        // Mixed-case values test that the file is read case-insensitively; the "note" key is
        // unknown to the settings.
        json.addProperty("rarity_mode", "UnRestricted");
        json.addProperty("ancient_policy", "Everyone");
        json.addProperty("note", "kept");
        Files.writeString(file, json.toString());
        RestrictionsRarityConfig.reload();
        Settings read = new Settings(UNRESTRICTED, TierPolicy.INHERIT, TierPolicy.EVERYONE, false);
        assertEquals(read, RestrictionsRarityConfig.settings(false));
        save(read.withMode(ORIGINAL));
        json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // Saving writes lower-case names and keeps the unknown key and the hint keys.
        assertEquals("original", json.get("rarity_mode").getAsString());
        assertEquals("kept", json.get("note").getAsString());
        assertTrue(json.has("_mode_options"));
        Files.writeString(file, "{ not json");
        RestrictionsRarityConfig.reload();
        // A malformed file leaves the last good settings (ORIGINAL from the save above) in effect.
        assertEquals(ORIGINAL, RestrictionsRarityConfig.mode(false));
        // Saving over a malformed file throws and leaves its text as it was.
        assertThrows(IOException.class, () -> save(DEFAULTS));
        assertEquals("{ not json", Files.readString(file));
        Files.delete(file);
        RestrictionsRarityConfig.reload();
        // With no file at all, reload yields the defaults.
        assertEquals(DEFAULTS, RestrictionsRarityConfig.settings(false));
    }
}
