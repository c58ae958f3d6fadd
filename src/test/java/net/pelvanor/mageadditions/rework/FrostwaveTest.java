/*
 * Tests the Frostwave rework on a running server: laying ice on the floor, syncing physics to
 * clients, slowing players, friction and air steering on ice, boat handling, restoring ice in
 * batches, cleaning up ice left after a restart, the floor search, and clamping of settings. Every
 * test rewrites the main settings file through conf() and reloads it first. All tests share one
 * server and overworld, so each works in its own x region (0, 100, 200, 300 to 600, 1000, 1100 and
 * around -50) to keep ice from one test out of another.
 */
package net.pelvanor.mageadditions.rework;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.pelvanor.mageadditions.network.payload.FrostwavePhysicsPayload;
import net.pelvanor.mageadditions.registry.ModBlocks;
import net.pelvanor.mageadditions.registry.ModItems;
import net.pelvanor.mageadditions.server.hex.HexBlockEntity;
import net.pelvanor.mageadditions.server.hex.HexConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientSide;
import standin.Host;

class FrostwaveTest {
    static final String SPELL = "irons_spellbooks:frostwave", RAY = "irons_spellbooks:ray_of_siphoning";
    @TempDir static Path config;
    static Host host;

    @BeforeAll static void start() { host = Host.start(true, config); host.startServer(); }

    static ServerLevel w() { return host.overworld(); }
    /**
     * Replaces the whole main settings file with an object holding just the given fields, so any
     * setting left out goes back to its default; conf("") writes "{}". The reload must report
     * success.
     */
    static void conf(String json) throws Exception {
        Files.writeString(config.resolve("mage_additions.json"), "{" + json + "}");
        assertTrue(CastTimeOverrides.reload().success());
    }
    static void put(int x, int y, int z, Block b) { w().setBlock(new BlockPos(x, y, z), b.defaultBlockState(), 3); }
    /**
     * A square of stone at y 63, side 2r+1, centred on x0 and z 0; for example r 12 covers x0-12
     * to x0+12.
     */
    static void floor(int x0, int r) { for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) put(x0 + x, 63, z, Blocks.STONE); }
    static boolean is(int x, int y, int z, Block b) { return w().getBlockState(new BlockPos(x, y, z)).is(b); }
    static boolean ice(int x, int y, int z) { return is(x, y, z, ModBlocks.FROSTWAVE_ICE.get()); }
    /**
     * Counts the frostwave ice blocks at y 63 in the same square that floor() builds.
     */
    static int ice(int x0, int r) { int n = 0; for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) if (ice(x0 + x, 63, z)) n++; return n; }
    static ServerPlayer at(String name, double x, double z) { return host.join(name, w(), x, 64, z); }
    /**
     * Counts only the Frostwave physics payloads among the packets sent to the player.
     */
    static long payloads(ServerPlayer p) { return p.connection.sentPackets().stream().filter(k -> k instanceof ClientboundCustomPayloadPacket c && c.payload() instanceof FrostwavePhysicsPayload).count(); }
    /**
     * Gives the player x speed 0.1 on the ground and runs one travel step with no input; the ratio
     * is ground friction times the 0.91 drag, for example 0.6 * 0.91 on stone.
     */
    static double slide(ServerPlayer p) { p.setOnGround(true); p.setDeltaMovement(0.1, 0, 0); p.travel(Vec3.ZERO); return p.getDeltaMovement().x / 0.1; }

    @Test void selfCastLaysIceSyncsThePlayersOfTheLevelFreezesAndRestoresTheFloorAfterTheDuration() throws Exception {
        conf("\"frostwave\":{\"ice_friction\":1.02}");
        floor(0, 12);
        // B stands in the same level as the caster and C in the pocket level, to show that syncing
        // and freezing stay within the caster's level.
        ServerPlayer caster = at("A", 0.5, 0.5), other = at("B", 3.5, 0.5), away = host.join("C", host.pocket(), 0.5, 64, 0.5);
        ClientSide.connect(other);
        assertTrue(host.cast(caster, SPELL, 1));
        // The ice forms a rough disc around the caster: cells such as (4,0), (-5,-1) and (-4,-4)
        // are iced, while (5,0), (-6,0) and (4,4) stay stone.
        assertTrue(ice(0, 63, 0) && ice(4, 63, 0) && ice(-5, 63, -1) && ice(-4, 63, -4));
        assertTrue(is(5, 63, 0, Blocks.STONE) && is(-6, 63, 0, Blocks.STONE) && is(4, 63, 4, Blocks.STONE));
        // One physics payload for each player in the caster's level, none for the player
        // elsewhere.
        assertEquals(1, payloads(caster));
        assertEquals(1, payloads(other));
        assertEquals(0, payloads(away));
        // The client reports the configured 1.02 on the ice and 1.05 at x 40, outside it.
        assertEquals(1.02f, FrostwaveClientPhysicsState.friction(new BlockPos(0, 63, 0)));
        assertEquals(1.05f, FrostwaveClientPhysicsState.friction(new BlockPos(40, 63, 0)));
        assertTrue(other.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // After 80 ticks every iced block has turned back into its stone.
        host.tick(80);
        assertEquals(0, ice(0, 12));
        assertTrue(is(0, 63, 0, Blocks.STONE) && is(-4, 63, -4, Blocks.STONE));
    }

    @Test void lookCastCentresIceAndTheFreezeAreaWhereTheCasterLooks() throws Exception {
        conf("\"frostwave\":{\"cast_mode\":\"look\"}");
        floor(100, 20);
        ServerPlayer caster = at("L", 100.5, 0.5), near = at("LN", 100.5, 12.5), behind = at("LB", 100.5, -3.5);
        // Pitches the view down by atan2(1.62, 10), so eyes 1.62 above the feet aim at the floor
        // about 10 blocks ahead along +z.
        caster.setXRot((float) Math.toDegrees(Math.atan2(1.62, 10)));
        // Sets the previous-tick pitch too, so the look direction does not depend on interpolation
        // between the two.
        caster.xRotO = caster.getXRot();
        assertTrue(host.cast(caster, SPELL, 1));
        // Ice is centred on the look point near z 10 and reaches z 14, while the caster's own
        // block stays stone.
        assertTrue(ice(100, 63, 10) && ice(100, 63, 14) && is(100, 63, 0, Blocks.STONE));
        assertTrue(near.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // The player 3.5 blocks behind is outside the moved freeze area and is not slowed.
        assertFalse(behind.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    @Test void iceSlidesOthersThenDullsAirSteeringWhileTheCasterIsImmuneAndBoatsAreHeldBack() throws Exception {
        String ice = "\"ice_friction\":1.02,\"air_steering_strength\":0.5,\"air_steering_ticks\":4";
        conf("\"frostwave\":{" + ice + "}");
        floor(200, 12);
        ServerPlayer caster = at("M", 200.5, 0.5), other = at("MB", 202.5, 0.5);
        assertTrue(host.cast(caster, SPELL, 1));
        // The immune caster slides as on plain stone (0.6 * 0.91); others get the configured 1.02
        // * 0.91.
        assertEquals(0.6 * 0.91, slide(caster), 1e-6);
        assertEquals(1.02 * 0.91, slide(other), 1e-6);
        other.setOnGround(false);
        other.setDeltaMovement(Vec3.ZERO);
        other.travel(new Vec3(0, 0, 1));
        // In the air, the base acceleration of 0.02 is scaled by the 0.5 steering strength and
        // then by drag.
        assertEquals(0.02 * 0.5 * 0.91, other.getDeltaMovement().z, 1e-7);
        // After 5 ticks the 4-tick steering window has passed, so full air control returns.
        host.tick(5);
        other.setDeltaMovement(Vec3.ZERO);
        other.travel(new Vec3(0, 0, 1));
        assertEquals(0.02 * 0.91, other.getDeltaMovement().z, 1e-7);

        Boat boat = new Boat(w(), 198.5, 64, 0.5);
        w().addFreshEntity(boat);
        boat.setOnGround(true);
        // Holds the boat's second input flag; the first 20 ticks let it settle before the turn is
        // measured.
        boat.setInput(false, true, false, false);
        host.tick(20);
        float yaw = boat.getYRot();
        host.tick(1);
        // On the ice the held boat turns exactly 3.5 degrees in one tick.
        assertEquals(3.5f, boat.getYRot() - yaw, 1e-4);
        boat.setDeltaMovement(2, 0, 0);
        double x = boat.getX();
        host.tick(1);
        // With speed 2, one tick moves it only 0.8, which is the boat protection holding it back.
        assertEquals(0.8, boat.getX() - x, 1e-6);

        // Turning off caster immunity and boat protection: the caster now slides on the ice, and
        // the boat keeps 2 * 0.98 of its speed.
        conf("\"frostwave\":{" + ice + ",\"caster_immune\":false,\"boat_protection\":false}");
        assertEquals(1.02 * 0.91, slide(caster), 1e-6);
        boat.setDeltaMovement(2, 0, 0);
        x = boat.getX();
        host.tick(1);
        assertEquals(2 * 0.98, boat.getX() - x, 1e-6);
    }

    @Test void iceIsRestoredInBatchesAtStopAndAsOrphansAfterARestart() throws Exception {
        conf("");
        for (int x0 : new int[] {300, 400, 500, 600}) floor(x0, 11);
        ServerPlayer caster = at("R", 300.5, 0.5);
        // A level 10 cast lays more than 256 blocks, so restoring takes more than one batch.
        assertTrue(host.cast(caster, SPELL, 10));
        int n = ice(300, 11);
        assertTrue(n > 256);
        // Waits up to 300 ticks for the first change; that tick must restore exactly 256 blocks
        // and the next tick the rest.
        for (int i = 0; i < 300 && ice(300, 11) == n; i++) host.tick(1);
        assertEquals(n - 256, ice(300, 11));
        host.tick(1);
        assertEquals(0, ice(300, 11));

        for (int x0 : new int[] {400, 500, 600}) {
            caster.teleportTo(x0 + 0.5, 64, 0.5);
            host.cast(caster, SPELL, 10);
        }
        // Unloads the chunk columns covering x0-11 to x0+11 and z -11 to 11 (chunks -1 and 0) for
        // the casts at 500 and 600, so their ice cannot be restored when the server stops.
        for (int x0 : new int[] {500, 600}) for (int cx = (x0 - 11) >> 4; cx <= (x0 + 11) >> 4; cx++) for (int cz = -1; cz <= 0; cz++) w().getChunkSource().setLoaded(cx, cz, false);
        ServerLevel old = w();
        host.stopServer();
        // Ice in loaded chunks (x 400) is restored when the server stops; ice in unloaded chunks
        // (x 500) is still there in the old level.
        assertTrue(old.getBlockState(new BlockPos(400, 63, 0)).is(Blocks.STONE));
        assertTrue(old.getBlockState(new BlockPos(500, 63, 0)).is(ModBlocks.FROSTWAVE_ICE.get()));

        host.startServer();
        int orphans = ice(500, 11) + ice(600, 11);
        // After the restart the ice left in unloaded chunks remains, more than 512 blocks, while
        // the area at 400 stays clear.
        assertTrue(orphans > 512 && ice(400, 11) == 0);
        // Left-over ice, no longer tied to a cast, slides at the default 1.05.
        assertEquals(1.05 * 0.91, slide(at("R", 500.5, 0.5)), 1e-6);
        host.tick(20);
        // The expected counts show 512 blocks removed in the first 20 ticks and the rest in the
        // next 20.
        assertEquals(orphans - 512, ice(500, 11) + ice(600, 11));
        host.tick(20);
        assertEquals(0, ice(500, 11) + ice(600, 11));
        assertTrue(is(600, 63, 0, Blocks.STONE));
    }

    @Test void floorSearchPicksTheNearestOpenSturdyTopLeavesBlockEntitiesAndReworkOffPlacesNoIce() throws Exception {
        conf("");
        floor(1000, 8);
        // Floor cases: a block raised to y 64, gaps with stone 5 and 7 blocks down, a block
        // overhead at y 66, and a gap with stone both at y 61 and y 65.
        put(1001, 64, 0, Blocks.STONE);
        put(1002, 63, 0, Blocks.AIR);
        put(1002, 58, 0, Blocks.STONE);
        put(1003, 63, 0, Blocks.AIR);
        put(1003, 56, 0, Blocks.STONE);
        put(999, 66, 0, Blocks.STONE);
        put(998, 63, 0, Blocks.AIR);
        put(998, 61, 0, Blocks.STONE);
        put(998, 65, 0, Blocks.STONE);
        assertTrue(host.cast(at("F", 1000.5, 0.5), SPELL, 1));
        assertTrue(ice(1001, 64, 0) && is(1001, 63, 0, Blocks.STONE));
        // Stone 5 blocks down is found and iced, while stone 7 blocks down is out of reach and
        // left alone.
        assertTrue(ice(1002, 58, 0) && is(1003, 56, 0, Blocks.STONE));
        assertTrue(ice(999, 63, 0) && is(999, 66, 0, Blocks.STONE));
        // With stone at y 65 and y 61 around a gap, the higher one at 65 becomes the floor.
        assertTrue(ice(998, 65, 0) && is(998, 61, 0, Blocks.STONE));

        // Hex block enabled with radius 8, a limit of 2 spells and enemies-only targeting.
        HexConfig.save(true, 8, 2, HexConfig.TargetMode.ENEMIES_ONLY);
        ServerPlayer owner = host.join("HexOwner", w(), -46.5, 71, 30.5), foe = host.join("Foe", w(), -50.5, 71, 36.5);
        BlockPos hex = new BlockPos(-50, 70, 30);
        assertTrue(host.place(owner, hex, ModBlocks.HEX_BLOCK.get().defaultBlockState(), new ItemStack(ModItems.HEX_BLOCK.get())));
        ((HexBlockEntity) w().getBlockEntity(hex)).addSpell(ResourceLocation.parse(RAY));
        put(-47, 70, 30, Blocks.STONE);
        assertTrue(host.cast(owner, SPELL, 1));
        // The stone next to the hex block turns to ice, but the hex block itself, which holds
        // block entity data, is skipped.
        assertTrue(ice(-47, 70, 30) && is(-50, 70, 30, ModBlocks.HEX_BLOCK.get()), "a block holding data is no floor");
        // The foe's ray cast fails inside the hex area; it must still fail after the ice has
        // melted.
        assertFalse(host.cast(foe, RAY, 1));
        host.tick(80);
        assertTrue(is(-47, 70, 30, Blocks.STONE));
        // Restoring the ice does not touch the hex block: it keeps its single stored spell.
        assertEquals(List.of(ResourceLocation.parse(RAY)), ((HexBlockEntity) w().getBlockEntity(hex)).spells());
        assertFalse(host.cast(foe, RAY, 1));

        // With reworks switched off the cast still succeeds but places no ice.
        conf("\"spell_reworks\":false");
        floor(1100, 8);
        assertTrue(host.cast(at("F2", 1100.5, 0.5), SPELL, 1));
        assertEquals(0, ice(1100, 8));
    }

    @Test void outOfRangeSettingsAreClamped() throws Exception {
        // Values above range clamp to their maximums (friction 1.09, 30 ticks), a strength of 0
        // rises to 0.05, and an unknown cast mode falls back to "self".
        conf("\"frostwave\":{\"ice_friction\":5,\"air_steering_strength\":0,\"air_steering_ticks\":99,\"cast_mode\":\"sideways\"}");
        assertEquals(1.09f, FrostwaveRework.iceFriction());
        assertEquals(0.05f, FrostwaveRework.airSteeringStrength());
        assertEquals(30, FrostwaveRework.airSteeringTicks());
        assertEquals("self", FrostwaveRework.castModeId());
        // Values below range clamp up (friction 0.98, ticks 0), strength 7 drops to 1.0, and "
        // LOOK " is trimmed and lower-cased to "look".
        conf("\"frostwave\":{\"ice_friction\":0.5,\"air_steering_strength\":7,\"air_steering_ticks\":-3,\"cast_mode\":\" LOOK \"}");
        assertEquals(0.98f, FrostwaveRework.iceFriction());
        assertEquals(1.0f, FrostwaveRework.airSteeringStrength());
        assertEquals(0, FrostwaveRework.airSteeringTicks());
        assertEquals("look", FrostwaveRework.castModeId());
        // A NaN friction gives the default 1.05.
        conf("\"frostwave\":{\"ice_friction\":NaN}");
        assertEquals(1.05f, FrostwaveRework.iceFriction());
    }
}
