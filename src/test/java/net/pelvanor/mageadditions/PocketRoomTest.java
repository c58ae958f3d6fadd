/*
 * Exercises the pocket-room rework end to end on a test host. The host is started once for the
 * whole class, with the rework switched on in its config before the first server start. The tests
 * cast the pocket-dimension spell to grow and shrink a player's room, then inspect blocks, saved
 * room data, sync packets and client-side state. The helpers turn a room id plus an east offset
 * from the room centre into pocket positions. They also read the last sync packet a player was
 * sent, and post a right-click event to see whether it is cancelled.
 */
package net.pelvanor.mageadditions;

import static net.pelvanor.mageadditions.rework.PocketRoomRework.boundary;
import static net.pelvanor.mageadditions.rework.PocketRoomRework.roomIdAt;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import io.redspace.ironsspellbooks.block.VoidstoneBlock;
import io.redspace.ironsspellbooks.capabilities.magic.PocketDimensionManager;
import io.redspace.ironsspellbooks.registries.BlockRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.pelvanor.mageadditions.client.MageAdditionsConfigEditor;
import net.pelvanor.mageadditions.config.PocketDimensionConfig;
import net.pelvanor.mageadditions.network.payload.PocketRoomSyncPayload;
import net.pelvanor.mageadditions.rework.PocketRoomClientState;
import net.pelvanor.mageadditions.rework.PocketRoomRework;
import net.pelvanor.mageadditions.rework.PocketRoomSavedData.Room;
import net.pelvanor.mageadditions.server.temporaryblock.TemporaryBlockManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ClientSide;
import standin.Host;

class PocketRoomTest {
    /**
     * Spell id passed to host.cast; the cast level decides the room radius.
     */
    static final String POCKET = "irons_spellbooks:pocket_dimension";
    /**
     * One host for every test, so the server, the pocket level and the rooms made by earlier casts
     * stay for later tests.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path config) {
        host = Host.start(true, config);
        // Written into the temp config before startServer, so the server already runs with the
        // rework on from its first start.
        rework(true);
        host.startServer();
    }

    static void rework(boolean on) {
        // Reads the whole pocket section and flips only its switch, so the other settings in the
        // section are saved back unchanged.
        PocketDimensionConfig section = MageAdditionsConfigEditor.readPocketDimension();
        section.enabled = on;
        // A failed save fails the test here, instead of letting later assertions run against the
        // old setting.
        assertTrue(MageAdditionsConfigEditor.savePocketDimension(section).success());
    }

    /** A block dx east of room id's centre. */
    static BlockPos p(int id, int dx, int y) { return new BlockPos(7 + dx, y, 7 + id * 256); }
    /**
     * Looks in the shared pocket level, not the overworld, at the room-relative position built by
     * p.
     */
    static boolean is(int id, int dx, int y, Block block) { return host.pocket().getBlockState(p(id, dx, y)).is(block); }
    /**
     * Needs both the temporary-block registration and an actual barrier, so a plain barrier or a
     * registered block of another kind both give false.
     */
    static boolean temp(int id, int dx, int y) { return TemporaryBlockManager.isTemporary(host.pocket(), p(id, dx, y)) && is(id, dx, y, Blocks.BARRIER); }
    /**
     * Takes the player's recorded outgoing packets and keeps sync payloads for this room only. The
     * reduce keeps the last one, so the result reflects the latest resize; it is null when none
     * was sent.
     */
    static Object lastSync(ServerPlayer player, int id) {
        return player.connection.sentPackets().stream().map(p -> ((ClientboundCustomPayloadPacket) p).payload())
                .filter(p -> p instanceof PocketRoomSyncPayload sync && sync.pocketId() == id).reduce((a, b) -> b).orElse(null);
    }
    /**
     * The hit is at the block centre on the top face with the main hand; the result is true when
     * any listener cancelled the event.
     */
    static boolean rightClickCancelled(ServerPlayer player, BlockPos pos) {
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false))).isCanceled();
    }

    @Test
    void castsGrowAndShrinkTheRoomBehindAWallThatMovesPlayersIsRepairedOnEntryAndTheRadiiSurviveARestart() {
        ServerPlayer ann = host.join("Ann", host.overworld(), 0.5, 64, 0.5);
        assertTrue(host.cast(ann, POCKET, 1));
        // cz is the room's centre z, the same 7 + id * 256 that p uses.
        int id = PocketDimensionManager.INSTANCE.idFor(ann), cz = 7 + id * 256;
        ServerLevel pocket = host.pocket();
        ClientSide.connect(ann);
        // Bob joins straight into Ann's room at its centre, so the test can check that a player
        // inside gets the sync too.
        ServerPlayer bob = host.join("Bob", pocket, 7.5, 2, cz + 0.5);
        host.tick(1);

        // Growing from level 1 to 6 gives Room(8, 8). The shrink below changes only the second
        // field, to 4, so the first field keeps 8.
        assertTrue(host.cast(ann, POCKET, 6));
        assertEquals(new Room(8, 8), PocketRoomRework.data(host.server).room(id));
        assertTrue(pocket.getBlockState(p(id, 4, 2)).isAir(), "Iron's old wall ring is carved");
        var floor = pocket.getBlockState(p(id, 8, 1));
        // The floor block at distance 8 has its north, west and south flags set but not east, the
        // direction of the offset.
        assertTrue(floor.is(BlockRegistry.VOIDSTONE.get()) && floor.getValue(VoidstoneBlock.NORTH) && floor.getValue(VoidstoneBlock.WEST)
                && floor.getValue(VoidstoneBlock.SOUTH) && !floor.getValue(VoidstoneBlock.EAST));
        // With radius 8 the wall fills distances 9 through 13, a band five blocks thick, from
        // floor height y 2 up to y 28.
        for (int d = 9; d <= 13; d++) assertTrue(is(id, d, 2, Blocks.BARRIER) && is(id, d, 28, Blocks.BARRIER), "wall at " + d);
        // Distance 14 is air, so the band stops at radius + 5; y 1 and y 28 are its lowest and
        // highest temporary blocks.
        assertTrue(temp(id, 9, 1) && temp(id, 13, 28) && pocket.getBlockState(p(id, 14, 2)).isAir());
        // The roof fills y 29 to 31 out to the band's outer edge, and y 32 stays clear.
        assertTrue(is(id, 0, 29, Blocks.BARRIER) && is(id, 13, 31, Blocks.BARRIER) && !is(id, 0, 32, Blocks.BARRIER));
        assertEquals(new PocketRoomSyncPayload(id, 8, 8), lastSync(ann, id));
        assertEquals(new PocketRoomSyncPayload(id, 8, 8), lastSync(bob, id));
        assertEquals(8, PocketRoomClientState.visualRadius(ClientSide.renderLevel()));

        // Stone placed at distance 6 while the room still has radius 8, so the shrink below leaves
        // a player block inside the new wall band.
        assertTrue(host.place(ann, p(id, 6, 2), Blocks.STONE.defaultBlockState(), ItemStack.EMPTY));
        // Bob stands at distance 14, outside both the old and the new wall.
        bob.teleportTo(14.5, 2, cz + 0.5);
        assertTrue(host.cast(ann, POCKET, 2));
        assertEquals(new Room(8, 4), PocketRoomRework.data(host.server).room(id));
        // After shrinking to radius 4 the band runs from 5 to 9. The stone at 6 is kept rather
        // than replaced, and distance 10, outside the band, is cleared.
        assertTrue(is(id, 6, 2, Blocks.STONE) && temp(id, 5, 2) && temp(id, 8, 1) && pocket.getBlockState(p(id, 10, 2)).isAir());
        BlockPos moved = bob.blockPosition();
        // Chebyshev distance from the centre is under 4 and the block under Bob's feet is solid,
        // so the shrink pulled him back into the room.
        assertTrue(Math.max(Math.abs(moved.getX() - 7), Math.abs(moved.getZ() - cz)) < 4 && !pocket.getBlockState(moved.below()).isAir());
        assertEquals(new PocketRoomClientState.StoredArea(id, 4, 8), PocketRoomClientState.storedArea(ClientSide.renderLevel()));

        host.changeDimension(bob, host.overworld(), 0.5, 64, 0.5);
        // Wall and roof blocks are removed while nobody is in the room.
        pocket.setBlock(p(id, 5, 2), Blocks.AIR.defaultBlockState(), 3);
        pocket.setBlock(p(id, 0, 30), Blocks.AIR.defaultBlockState(), 3);
        host.changeDimension(bob, pocket, 7.5, 2, cz + 0.5);
        // Right after entry the gap is still open; the repair only shows after the next tick.
        assertTrue(pocket.getBlockState(p(id, 5, 2)).isAir());
        host.tick(1);
        assertTrue(temp(id, 5, 2) && is(id, 0, 30, Blocks.BARRIER));

        rework(false);
        // Eighty ticks give the server time to act on the config change before the checks below.
        host.tick(80);
        assertFalse(TemporaryBlockManager.isTemporary(pocket, p(id, 5, 2)) || is(id, 5, 2, Blocks.BARRIER));
        // With the rework off, the sync sends -1 in the first radius field, and the client then
        // drops its stored area and stops blocking positions.
        assertEquals(new PocketRoomSyncPayload(id, -1, 8), lastSync(bob, id));
        assertNull(PocketRoomClientState.storedArea(ClientSide.renderLevel()));
        assertFalse(PocketRoomClientState.blocked(p(id, 5, 2)));

        // Switched back on before the restart, so the next server start loads the rework and its
        // saved rooms.
        rework(true);
        host.stopServer();
        host.startServer();
        // Room(8, 4) comes back from saved data after a full stop and start.
        assertEquals(new Room(8, 4), PocketRoomRework.data(host.server).room(id));
    }

    @Test
    void roomsLieEvery256BlocksAlongZWithAWallBandOutsideTheRadiusUnderAThreeLayerRoof() {
        // Room ids split halfway between centres: room 0 (centre z 7) covers z -121 to 134, and
        // room 1 starts at 135.
        assertEquals(0, roomIdAt(new BlockPos(7, 2, 134)));
        assertEquals(1, roomIdAt(new BlockPos(7, 2, 135)));
        assertEquals(0, roomIdAt(new BlockPos(7, 2, -121)));
        assertEquals(-1, roomIdAt(new BlockPos(7, 2, -122)));
        // room 1 (centre z 263) at radius 4: wall at distance 5..9 from y 1 to 28, roof y 29..31 out to 9
        assertFalse(boundary(new BlockPos(11, 2, 263), 1, 4));
        // Distance 5 at y 1 and distance 9 along z at y 28 both lie in the wall band for radius 4.
        assertTrue(boundary(new BlockPos(12, 1, 263), 1, 4) && boundary(new BlockPos(7, 28, 272), 1, 4));
        // Distance 10 is past the band, and y 0 is below it.
        assertFalse(boundary(new BlockPos(17, 2, 263), 1, 4) || boundary(new BlockPos(12, 0, 263), 1, 4));
        // The roof covers the centre at y 29 and the band's corner at distance 9 on both axes at y
        // 31.
        assertTrue(boundary(new BlockPos(7, 29, 263), 1, 4) && boundary(new BlockPos(16, 31, 254), 1, 4));
        assertFalse(boundary(new BlockPos(7, 32, 263), 1, 4) || boundary(new BlockPos(17, 29, 263), 1, 4));
        // For room id -1 (centre z -249), distance 5 is not reported as boundary.
        assertFalse(boundary(new BlockPos(12, 2, -249), -1, 4));
    }

    @Test
    void wallBlocksResistBreakingPlacingUsingPistonsAndExplosionsWhileBlocksInsideDoNot() {
        ServerPlayer cy = host.join("Cy", host.overworld(), 0.5, 64, 0.5);
        // A level-3 cast first gives a wider room, so stone can be placed at distance 5 before the
        // level-1 cast shrinks the room and puts that stone inside the wall band.
        assertTrue(host.cast(cy, POCKET, 3));
        int id = PocketDimensionManager.INSTANCE.idFor(cy);
        ServerLevel pocket = host.pocket();
        var stone = Blocks.STONE.defaultBlockState();
        assertTrue(host.place(cy, p(id, 5, 2), stone, ItemStack.EMPTY));
        assertTrue(host.cast(cy, POCKET, 1));

        // Breaking either the wall barrier at 4 or the player's stone now inside the band is
        // refused.
        assertFalse(host.breakBlock(cy, p(id, 4, 2)) || host.breakBlock(cy, p(id, 5, 2)));
        assertFalse(host.place(cy, p(id, 4, 3), stone, ItemStack.EMPTY));
        assertTrue(rightClickCancelled(cy, p(id, 5, 2)));
        // A piston at distance 3 pushing east into the band fails to extend.
        assertFalse(host.piston(pocket, p(id, 3, 2), Direction.EAST, false));
        host.explode(pocket, p(id, 5, 2), 1);
        // The explosion centred on the banded stone leaves both it and the neighbouring barrier.
        assertTrue(is(id, 5, 2, Blocks.STONE) && temp(id, 4, 2));

        // Inside the radius, the floor can be broken and rebuilt as usual.
        assertTrue(host.breakBlock(cy, p(id, 2, 1)) && host.place(cy, p(id, 2, 1), stone, ItemStack.EMPTY));
        assertFalse(rightClickCancelled(cy, p(id, 2, 1)));
        assertTrue(host.place(cy, p(id, 2, 2), stone, ItemStack.EMPTY));
        assertTrue(host.piston(pocket, p(id, 0, 2), Direction.EAST, false));
        // After the piston acts, the stone is at distance 1 and distance 2 is empty, so pistons
        // still work inside the room.
        assertTrue(is(id, 1, 2, Blocks.STONE) && !is(id, 2, 2, Blocks.STONE));
        host.explode(pocket, p(id, 1, 2), 1);
        // The explosion clears the stone it is centred on, while the floor stone at distance 2, y
        // 1 survives this power-1 blast.
        assertTrue(pocket.getBlockState(p(id, 1, 2)).isAir() && is(id, 2, 1, Blocks.STONE));
    }
}
