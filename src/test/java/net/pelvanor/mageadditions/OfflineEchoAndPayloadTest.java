/*
 * Tests offline echoes and network payloads on a server that Host starts once with a client side.
 * The main test has a player leave and follows the echo from the server's sync into the viewer's
 * client state and rendering. It then carries the echo through a restart, a rejoin and 257
 * leavers. The other tests round-trip each payload through its STREAM_CODEC, check the 256-entry
 * limit, and send a rarity sync with an unknown mode.
 */
package net.pelvanor.mageadditions;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import com.mojang.authlib.properties.Property;
import io.netty.buffer.Unpooled;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.pelvanor.mageadditions.client.OfflineEchoClientState;
import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityConfig;
import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityConfig.Mode;
import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityConfig.TierPolicy;
import net.pelvanor.mageadditions.item.DomainRelicItem;
import net.pelvanor.mageadditions.network.payload.*;
import net.pelvanor.mageadditions.network.payload.OfflineEchoSyncPayload.Entry;
import net.pelvanor.mageadditions.registry.ModItems;
import net.pelvanor.mageadditions.server.offlineecho.OfflineEchoSavedData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ClientSide;
import standin.Host;

class OfflineEchoAndPayloadTest {
    static Host host;
    /**
     * Base64 of a textures JSON whose skin model is slim, so the echo must be drawn with the slim
     * renderer.
     */
    static final String SLIM = Base64.getEncoder().encodeToString("{\"textures\":{\"SKIN\":{\"metadata\":{\"model\":\"slim\"}}}}".getBytes());
    /**
     * Six empty stacks, one for each equipment slot the test fills, for entries without gear.
     */
    static final List<ItemStack> NO_GEAR = Collections.nCopies(6, ItemStack.EMPTY);

    @BeforeAll
    static void start(@TempDir Path config) {
        host = Host.start(true, config);
        host.startServer();
    }

    @Test
    void aLeavingPlayerIsEchoedToViewersOfTheirDimensionKeptThroughASaveAndDrawnOnlyUnderPlanarSight() {
        ServerPlayer viewer = host.join("Viewer", host.overworld(), 0.5, 64, 0.5);
        ServerPlayer gone = host.join("Gone", host.overworld(), 4.5, 65, -3.5);
        ServerPlayer far = host.join("Far", host.server.getLevel(Level.NETHER), 0.5, 64, 0.5);
        gone.setYRot(90F);
        gone.setXRot(-20F);
        gone.getGameProfile().getProperties().put("textures", new Property("textures", SLIM, "sig"));
        // The gear mixes a relic carrying components, a count of 5, an empty slot and a block
        // item, and the echo has to keep item, components and count for each.
        List<ItemStack> gear = List.of(((DomainRelicItem) ModItems.DOMAIN_RELIC.get()).createStack(3), new ItemStack(Items.COPPER_INGOT, 5),
                ItemStack.EMPTY, new ItemStack(Items.POTION), new ItemStack(Items.SPLASH_POTION), new ItemStack(ModItems.HEX_BLOCK.get()));
        for (int i = 0; i < 6; i++) gone.setItemSlot(OfflineEchoSavedData.SLOTS.get(i), gear.get(i));
        ClientSide.connect(viewer);
        host.tick(1);
        // Leaving alone does not change the client state; the echo reaches the viewer only after
        // the next tick's sync.
        host.leave(gone);
        assertNull(echo(OfflineEchoClientState.current()));
        host.tick(1);

        assertEcho(echo(OfflineEchoClientState.current()), gear);
        // The player in the nether is sent a sync for its own dimension, which lacks the overworld
        // echo.
        OfflineEchoSyncPayload nether = lastSync(far);
        assertEquals("minecraft:the_nether", nether.dimension());
        assertNull(echo(nether.echoes()));

        var skins = Minecraft.getInstance().getEntityRenderDispatcher().getSkinMap();
        // No echo is drawn until the client player has planar sight; after that the echo is drawn
        // once with the slim renderer, named with an offline suffix at its saved x.
        ClientSide.renderLevel();
        assertTrue(skins.values().stream().allMatch(r -> r.rendered.isEmpty()));
        Minecraft.getInstance().player.addEffect(new MobEffectInstance(MobEffectRegistry.PLANAR_SIGHT, 200, 0));
        ClientSide.renderLevel();
        assertTrue(skins.get(PlayerSkin.Model.WIDE).rendered.isEmpty());
        var drawn = skins.get(PlayerSkin.Model.SLIM).rendered;
        assertEquals(1, drawn.size());
        AbstractClientPlayer model = (AbstractClientPlayer) drawn.get(0);
        assertEquals("Gone (offline)", model.getCustomName().getString());
        assertEquals(4.5, model.getX());
        assertTrue(ItemStack.isSameItemSameComponents(gear.get(0), model.getItemBySlot(OfflineEchoSavedData.SLOTS.get(0))));

        // After stop, disconnect and restart, a new viewer connection must get the echo back from
        // saved data.
        host.stopServer();
        ClientSide.disconnect();
        host.startServer();
        viewer = host.join("Viewer", host.overworld(), 0.5, 64, 0.5);
        ClientSide.connect(viewer);
        host.tick(1);
        assertEcho(echo(OfflineEchoClientState.current()), gear);

        // Rejoining as Gone removes the echo from the next sync and from the client state.
        host.join("Gone", host.overworld(), 4.5, 65, -3.5);
        host.tick(1);
        assertNull(echo(lastSync(viewer).echoes()));
        assertNull(echo(OfflineEchoClientState.current()));

        // toList makes all 257 players join before any of them leaves, so 257 echoes exist at the
        // next tick.
        IntStream.range(0, 257).mapToObj(i -> host.join("Echo" + i, host.overworld(), i, 64, 0.5)).toList().forEach(host::leave);
        host.tick(1);
        assertEquals(256, OfflineEchoClientState.current().size(), "the most one sync payload takes");
    }

    @Test
    void eachPayloadDecodesToAnEqualValueWithItsOwnCodec() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // The singleton payload must decode to the same instance, not just an equal one.
        assertSame(RandomizeTeamsPayload.INSTANCE, roundTrip(RandomizeTeamsPayload.STREAM_CODEC, RandomizeTeamsPayload.INSTANCE));
        // Each payload is encoded and decoded with the STREAM_CODEC found on its own class and
        // must equal the value it started from.
        for (Object payload : List.of(new CaptureTargetPayload(-1), new CaptureTargetPayload(300), new RevivePlayerPayload(a),
                new PocketRoomSyncPayload(7, 12, 9), new RestrictionsRaritySyncPayload("PER_PLAYER", "EVERYONE", "DISABLED", true, 2),
                new FrostwavePhysicsPayload(a, b, new BlockPos(-3, 70, 12), 6.5F, 40, 0.98F, true, false, 0.25F, 15, true),
                new OfflineEchoSyncPayload("minecraft:overworld", List.of(new Entry(a, "Gone", 1.5, -2, 3.25, 90F, -20F, SLIM, "", NO_GEAR))))) {
            assertEquals(payload, roundTrip(codec(payload), payload));
        }
    }

    @Test
    void theEchoSyncRefusesACountAbove256() {
        Entry entry = new Entry(UUID.randomUUID(), "Gone", 0, 64, 0, 0F, 0F, "", "", NO_GEAR);
        assertEquals(256, roundTrip(OfflineEchoSyncPayload.STREAM_CODEC, new OfflineEchoSyncPayload("d:d", Collections.nCopies(256, entry))).echoes().size());
        assertThrows(IllegalArgumentException.class, () -> roundTrip(OfflineEchoSyncPayload.STREAM_CODEC, new OfflineEchoSyncPayload("d:d", Collections.nCopies(257, entry))));
    }

    @Test
    void anUnknownRarityModeClearsTheClientsSyncedSettings() {
        ServerPlayer player = host.join("Rarity", host.overworld(), 0.5, 64, 0.5);
        ClientSide.connect(player);
        // A valid mode makes settings(true) return the synced values; the unknown BOGUS mode then
        // makes it equal settings(false) and no longer match the synced values.
        PacketDistributor.sendToPlayer(player, new RestrictionsRaritySyncPayload("UNRESTRICTED", "EVERYONE", "DISABLED", true, 1));
        var synced = new RestrictionsRarityConfig.Settings(Mode.UNRESTRICTED, TierPolicy.EVERYONE, TierPolicy.DISABLED, true);
        assertEquals(synced, RestrictionsRarityConfig.settings(true));
        PacketDistributor.sendToPlayer(player, new RestrictionsRaritySyncPayload("BOGUS", "EVERYONE", "DISABLED", true, 1));
        assertEquals(RestrictionsRarityConfig.settings(false), RestrictionsRarityConfig.settings(true));
        assertNotEquals(synced, RestrictionsRarityConfig.settings(true));
    }

    /**
     * Position, rotation and skin are checked against Gone's join values, then each of the six
     * slots by item, components and count, because ItemStack has no value equality.
     */
    static void assertEcho(Entry echo, List<ItemStack> gear) {
        assertEquals(List.of(4.5, 65.0, -3.5, 90F, -20F, SLIM, "sig"), List.of(echo.x(), echo.y(), echo.z(), echo.yaw(), echo.pitch(), echo.skinValue(), echo.skinSignature()));
        for (int i = 0; i < 6; i++) {
            ItemStack got = echo.equipment().get(i);
            assertTrue(ItemStack.isSameItemSameComponents(gear.get(i), got) && gear.get(i).getCount() == got.getCount(), "slot " + i);
        }
    }

    /**
     * Returns Gone's entry from a list, or null if Gone has no echo in it.
     */
    static Entry echo(List<Entry> echoes) {
        return echoes.stream().filter(e -> e.name().equals("Gone")).findFirst().orElse(null);
    }

    static OfflineEchoSyncPayload lastSync(ServerPlayer player) {
        // Returns the last echo sync among the payloads recorded for the player; an empty list
        // makes get(-1) throw.
        List<OfflineEchoSyncPayload> syncs = PayloadRegistrar.received(player).stream().filter(p -> p instanceof OfflineEchoSyncPayload).map(p -> (OfflineEchoSyncPayload) p).toList();
        return syncs.get(syncs.size() - 1);
    }

    @SuppressWarnings("unchecked")
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> codec(T payload) {
        try {
            return (StreamCodec<RegistryFriendlyByteBuf, T>) payload.getClass().getField("STREAM_CODEC").get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        // Encode and decode share one buffer with RegistryAccess.EMPTY, so decode reads exactly
        // the bytes encode wrote.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        codec.encode(buf, value);
        return codec.decode(buf);
    }
}
