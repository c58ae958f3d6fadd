/*
 * Drives the mod's settings and editor screens by simulated clicks and typing, then checks the
 * in-memory settings, the JSON files on disk and what a reopened screen shows. A single integrated
 * server with one connected player, started with irons_restrictions and forbidden_tiers, is shared
 * by every test. So is the config directory, which means saves from one row remain for the rows
 * and tests after it. Bad input must keep the screen open and leave all three files byte for byte
 * unchanged. Clearing singleplayerServer makes the screens act as if connected to a remote server.
 * The camera test sends capture payloads and follows the render camera position.
 */
package net.pelvanor.mageadditions.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityConfig;
import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityConfig.Mode;
import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityConfig.TierPolicy;
import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.pelvanor.mageadditions.network.payload.CaptureTargetPayload;
import net.pelvanor.mageadditions.rework.*;
import net.pelvanor.mageadditions.server.hex.HexConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import standin.ClientSide;
import standin.Host;

class ConfigScreensAndCaptureCameraTest {
    @TempDir static Path config;
    static Host host;
    static ServerPlayer player;
    static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void start() {
        // Restrictions and forbidden_tiers are loaded so that the restrictions screen and its
        // Mythic tier policy are available.
        host = Host.start(true, config, "irons_restrictions", "forbidden_tiers");
        host.startServer();
        player = host.join("Dev", host.overworld(), 0.5, 64, 0.5);
        // Screens and the camera test need a client player and level, so the client connects once
        // for the whole class.
        ClientSide.connect(player);
    }

    /** A screen, what the player clicks ("Label") and types ("Label=text"), what it then shows, and what was applied. */
    record Row(Supplier<Screen> open, String actions, List<String> shown, Executable applied) {}

    /**
     * Supplies the test method of the same name; a null applied check is never passed here, as
     * every row gives one.
     */
    static Stream<Row> savesWriteTheFileAndApply() {
        return Stream.of(
                new Row(() -> new HexBlockConfigScreen(null), "Hex Block|Targets|Radius=24|Max spells=5|Save Hex",
                        List.of("Hex Block: ENABLED", "Targets: Enemies Only", "24", "5"), () -> {
                    assertEquals(List.of(true, 24, 5, HexConfig.TargetMode.ENEMIES_ONLY), List.of(HexConfig.enabled(), HexConfig.radius(), HexConfig.maxSpells(), HexConfig.targetMode()));
                    assertEquals("ENEMIES_ONLY", json("mage_additions_hex.json").get("target_mode").getAsString());
                    assertTrue(ClientSide.text(MC.screen).contains("Hex settings saved and applied."));
                }),
                new Row(() -> new LootTablesConfigScreen(null), "Remove copper", List.of("Remove copper & make potions splash: OFF"), () -> {
                    assertFalse(CastTimeOverrides.copperAndSplashCleanupEnabled());
                    assertFalse(main("loot").get("cleanup").getAsBoolean());
                }),
                new Row(() -> new RestrictionsRarityScreen(null), "Global|Mythic|Player grants",
                        List.of("Global: PER_PLAYER", "Mythic: LEGENDARY", "Player grants also require Legendary: YES"), () -> {
                    // Restrictions settings are read after one server tick, because the saved mode
                    // is only expected once a tick has run.
                    host.tick(1);
                    assertEquals(new RestrictionsRarityConfig.Settings(Mode.PER_PLAYER, TierPolicy.LEGENDARY, TierPolicy.INHERIT, true), RestrictionsRarityConfig.settings(false));
                    assertEquals("per_player", json("mage_additions_restrictions.json").get("rarity_mode").getAsString());
                }),
                new Row(() -> new EvasionEditorScreen(null), "Rework|Save", List.of("Rework: OFF"), () -> {
                    assertNull(MC.screen);
                    assertFalse(main("evasion").get("enabled").getAsBoolean());
                }),
                new Row(() -> new FireflySwarmEditorScreen(null), "Lifespan|Damage budget=55.5|Aggro range=25|Save",
                        List.of("Lifespan: Health", "55.5", "25"), () -> {
                    assertEquals(List.of(true, 55.5, 25.0), List.of(FireflySwarmRework.healthMode(), FireflySwarmRework.damageBudget(), FireflySwarmRework.aggroRange()));
                    assertEquals(25, main("firefly_swarm").get("aggro_range").getAsInt());
                }),
                new Row(() -> new FrostwaveEditorScreen(null), "Centre|Ice friction=1.02|Air penalty=12|Save",
                        List.of("Centre: Where You Look", "1.02", "12"), () -> {
                    assertEquals(List.of(true, 1.02F, 12), List.of(FrostwaveRework.castsAtLookPoint(), FrostwaveRework.iceFriction(), FrostwaveRework.airSteeringTicks()));
                    assertEquals(12, main("frostwave").get("air_steering_ticks").getAsInt());
                }),
                new Row(() -> new PocketDimensionEditorScreen(null), "Rework|Save", List.of("Rework: ON"), () -> {
                    assertTrue(PocketRoomRework.enabled());
                    assertTrue(main("pocket_dimension").get("enabled").getAsBoolean());
                }),
                new Row(() -> new RayOfSiphoningEditorScreen(null), "Victim slow|Range=30|Max damage x=5|Save",
                        List.of("Victim slow: OFF", "30", "5"), () -> {
                    assertEquals(List.of(false, 30.0, 5.0), List.of(RayOfSiphoningRework.configuredSlowTarget(), RayOfSiphoningRework.configuredRange(), RayOfSiphoningRework.configuredMaxDamageMultiplier()));
                    assertEquals(30, main("ray_of_siphoning").get("range").getAsInt());
                }));
    }

    @ParameterizedTest
    @MethodSource
    void savesWriteTheFileAndApply(Row row) throws Throwable {
        // Drives whatever screen setScreen left current, which open() returns, rather than the
        // object the supplier built.
        act(open(row.open()), row.actions());
        row.applied().execute();
        // A new screen is opened, so the values shown must be loaded from the saved state and not
        // left over in the old widgets.
        assertTrue(ClientSide.text(open(row.open())).containsAll(row.shown()), "reopened shows the saved values");
    }

    static Stream<Row> badValuesShowTheErrorLineAndWriteNothing() {
        return Stream.of(
                new Row(() -> new HexBlockConfigScreen(null), "Radius=99|Save Hex", List.of("Radius: 1-64 blocks; spells: 1-10."), null),
                new Row(() -> new HexBlockConfigScreen(null), "Max spells=|Save Hex", List.of("Enter a valid radius and spell limit."), null),
                new Row(() -> new FireflySwarmEditorScreen(null), "Aggro range=70|Save", List.of("Aggro range must be between 2 and 64."), null),
                new Row(() -> new FrostwaveEditorScreen(null), "Ice friction=abc|Save", List.of("Invalid value. Check friction, steering and duration ranges."), null),
                new Row(() -> new RayOfSiphoningEditorScreen(null), "Max damage x=1|Save", List.of("Max damage multiplier must be at least the base multiplier."), null));
    }

    @ParameterizedTest
    @MethodSource
    void badValuesShowTheErrorLineAndWriteNothing(Row row) {
        // Snapshot of all three files, compared after the failed save to show nothing was written.
        String before = files();
        Screen screen = open(row.open());
        act(screen, row.actions());
        // The screen must stay open, unlike a successful save that closes it.
        assertSame(screen, MC.screen);
        assertTrue(ClientSide.text(screen).containsAll(row.shown()), () -> ClientSide.text(screen).toString());
        assertEquals(before, files());
    }

    @Test
    void connectedToARemoteServerTheControlsAreInactive() {
        IntegratedServer local = MC.singleplayerServer;
        // With no integrated server the client acts as if connected to a remote one; the finally
        // block puts it back so later tests still have their local server even after a failed
        // assertion.
        MC.singleplayerServer = null;
        try {
            String before = files();
            for (Supplier<Screen> screen : List.<Supplier<Screen>>of(() -> new HexBlockConfigScreen(null), () -> new LootTablesConfigScreen(null),
                    () -> new RestrictionsRarityScreen(null), () -> new EvasionEditorScreen(null), () -> new FireflySwarmEditorScreen(null),
                    () -> new FrostwaveEditorScreen(null), () -> new PocketDimensionEditorScreen(null), () -> new RayOfSiphoningEditorScreen(null))) {
                Screen s = open(screen);
                for (AbstractWidget widget : s.children()) {
                    String label = widget.getMessage().getString();
                    // Navigation buttons stay usable; every other widget must be inactive and
                    // ignore a click.
                    if (List.of("Back", "Cancel", "Done").contains(label)) continue;
                    assertFalse(widget.active, label);
                    assertFalse(s.mouseClicked(widget.getX() + 1, widget.getY(), 0), label);
                }
                // Each screen except the loot screen must show a line with "read-only" or one
                // starting "Dedicated server".
                assertTrue(s instanceof LootTablesConfigScreen || ClientSide.text(s).stream().anyMatch(t -> t.contains("read-only") || t.startsWith("Dedicated server")));
            }
            // None of the disabled screens may write any settings file.
            assertEquals(before, files());
        } finally {
            MC.singleplayerServer = local;
        }
    }

    @Test
    void capturedTheCameraSitsBehindTheCapturerAgainstTheLookAndShortOfAWall() {
        MC.player.setYRot(0); // looking south, +z
        // The camera position before any capture, used later to confirm the view has returned.
        Vec3 own = ClientSide.renderLevel().getPosition();
        // A client-only player stands in as the capturer at 10.5, 64, 10.5, and its eye position
        // is the reference point.
        RemotePlayer capturer = new RemotePlayer(MC.level, new GameProfile(UUID.randomUUID(), "Captor"));
        capturer.teleportTo(10.5, 64, 10.5);
        MC.level.addFreshEntity(capturer);
        Vec3 eyes = capturer.getEyePosition(1.0F);

        PacketDistributor.sendToPlayer(player, new CaptureTargetPayload(capturer.getId()));
        // The camera sits 4 blocks behind the capturer's eyes on the z axis, at z 6.5.
        assertEquals(0, ClientSide.renderLevel().getPosition().distanceTo(eyes.add(0, 0, -4)), 1e-9);
        // Stone at z 8 fills 8 to 9 between eyes and camera; the camera then stops 1.35 blocks
        // back at z 9.15, 0.15 short of the face.
        MC.level.setBlock(BlockPos.containing(10.5, eyes.y, 8.5), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(0, ClientSide.renderLevel().getPosition().distanceTo(eyes.add(0, 0, -1.35)), 1e-9, "wall face at z 9");

        // An id of -1 ends the capture and the camera goes back to its own position.
        PacketDistributor.sendToPlayer(player, new CaptureTargetPayload(-1));
        assertEquals(0, ClientSide.renderLevel().getPosition().distanceTo(own), 1e-9);

        PacketDistributor.sendToPlayer(player, new CaptureTargetPayload(capturer.getId()));
        // After the player moves to the pocket level the capturer is not in that level, so the
        // camera must not follow it; the pocket coordinates match the overworld join point, so the
        // view returns to the same position.
        host.changeDimension(player, host.pocket(), 0.5, 64, 0.5);
        ClientSide.connect(player);
        MC.player.setYRot(0);
        assertEquals(0, ClientSide.renderLevel().getPosition().distanceTo(own), 1e-9, "capturer left in the overworld");
    }

    static Screen open(Supplier<Screen> screen) {
        MC.setScreen(screen.get());
        return MC.screen;
    }

    /**
     * Each "|"-separated action clicks the first widget whose text starts with the label, so
     * labels must be unique prefixes. An action with "=" must point at an EditBox, or the cast
     * throws.
     */
    static void act(Screen screen, String actions) {
        for (String action : actions.split("\\|")) {
            int eq = action.indexOf('=');
            String label = eq < 0 ? action : action.substring(0, eq);
            AbstractWidget widget = screen.children().stream().filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
            // The click must be consumed; a disabled or missing control fails here with the label
            // as the message.
            assertTrue(screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0), label);
            if (eq < 0) continue;
            // Presses the key once for each character already in the box, so the typed text
            // replaces the old value instead of adding to it.
            for (int i = ((EditBox) widget).getValue().length(); i > 0; i--) screen.keyPressed(259, 0, 0);
            for (char c : action.substring(eq + 1).toCharArray()) screen.charTyped(c, 0);
        }
    }

    /**
     * Wraps the checked IOException so this can be called from lambdas such as the rows' applied
     * checks.
     */
    static String read(String file) {
        try {
            return Files.readString(config.resolve(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonObject json(String file) { return JsonParser.parseString(read(file)).getAsJsonObject(); }

    static JsonObject main(String section) { return json("mage_additions.json").getAsJsonObject(section); }

    /**
     * Concatenates the three settings files into one string snapshot; if any file is missing, this
     * throws.
     */
    static String files() { return read("mage_additions.json") + read("mage_additions_hex.json") + read("mage_additions_restrictions.json"); }
}
