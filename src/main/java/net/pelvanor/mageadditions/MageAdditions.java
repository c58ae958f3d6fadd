/*
 * Entry point of the mod on both sides. The constructor puts blocks, items, block entities, spells
 * and the payload registration on the mod bus, which carries loading-time events. It then adds the
 * gameplay handlers to NeoForge.EVENT_BUS and loads the settings once. The same three settings
 * sources load again each time a server starts, through reloadConfigs, so the constructor and
 * server start share one path.
 */
package net.pelvanor.mageadditions;

import com.mojang.logging.LogUtils;

import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityConfig;
import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityEvents;
import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.pelvanor.mageadditions.network.payload.CaptureTargetPayload;
import net.pelvanor.mageadditions.network.payload.FrostwavePhysicsPayload;
import net.pelvanor.mageadditions.network.payload.OfflineEchoSyncPayload;
import net.pelvanor.mageadditions.network.payload.PocketRoomSyncPayload;
import net.pelvanor.mageadditions.network.payload.RestrictionsRaritySyncPayload;
import net.pelvanor.mageadditions.registry.ModBlockEntities;
import net.pelvanor.mageadditions.registry.ModBlocks;
import net.pelvanor.mageadditions.registry.ModItems;
import net.pelvanor.mageadditions.registry.ModSpells;
import net.pelvanor.mageadditions.rework.FireflySwarmRework;
import net.pelvanor.mageadditions.rework.FrostwaveRework;
import net.pelvanor.mageadditions.rework.PocketRoomRework;
import net.pelvanor.mageadditions.server.domain.DomainManager;
import net.pelvanor.mageadditions.server.domain.DomainRelicInteractionEvents;
import net.pelvanor.mageadditions.server.hex.HexBlockManager;
import net.pelvanor.mageadditions.server.hex.HexConfig;
import net.pelvanor.mageadditions.server.offlineecho.OfflineEchoManager;
import net.pelvanor.mageadditions.spell.CobblestoneDisintegration;
import net.pelvanor.mageadditions.spell.SpellAvailabilityServerEvents;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * The client-only entry point uses this same id, so both classes belong to one mod.
 */
@Mod("mageadditions")
public final class MageAdditions {
    /**
     * Shared logger; CastTimeOverrides reports read and save errors through it.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public MageAdditions(IEventBus modBus, ModContainer container) {
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        ModSpells.register(modBus);
        // registerPayloads runs later, when the mod bus fires RegisterPayloadHandlersEvent, not
        // during this constructor.
        modBus.addListener(MageAdditions::registerPayloads);

        // Each listener's event type is taken from its method's parameter, so one addListener call
        // per handler is enough.
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(MageAdditions::onServerStarting);
        bus.addListener(SpellAvailabilityServerEvents::onSpellPreCast);
        bus.addListener(CobblestoneDisintegration::onServerTick);
        bus.addListener(CobblestoneDisintegration::onServerStopped);
        bus.addListener(HexBlockManager::onServerStopped);
        bus.addListener(DomainRelicInteractionEvents::onRightClickItem);
        bus.addListener(DomainManager::onServerTick);
        bus.addListener(DomainManager::onServerStopping);
        bus.addListener(OfflineEchoManager::onPlayerLogin);
        bus.addListener(OfflineEchoManager::onPlayerLogout);
        bus.addListener(OfflineEchoManager::onDimensionChange);
        bus.addListener(OfflineEchoManager::onServerTick);
        bus.addListener(OfflineEchoManager::onServerStopped);
        bus.addListener(FrostwaveRework::onServerTick);
        bus.addListener(FrostwaveRework::onServerStopping);
        bus.addListener(FireflySwarmRework::onIncomingDamage);
        bus.addListener(PocketRoomRework::onPlayerChangedDimension);
        bus.addListener(PocketRoomRework::onPlayerLoggedIn);
        bus.addListener(PocketRoomRework::onServerTick);
        bus.addListener(PocketRoomRework::onBlockBreak);
        bus.addListener(PocketRoomRework::onPlace);
        bus.addListener(PocketRoomRework::onRightClick);
        bus.addListener(PocketRoomRework::onPiston);
        bus.addListener(PocketRoomRework::onExplosion);
        bus.addListener(RestrictionsRarityEvents::onPlayerLoggedIn);

        // At construction the settings before this call are the built-in defaults, so a
        // mage_additions.json that fails to read leaves defaults in place until a later reload
        // succeeds.
        reloadConfigs();
    }

    /**
     * Every payload goes server to client; the client side applies it through the payload's handle.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Version of this payload set; NeoForge compares it between the two sides when they
        // connect, and peers with different strings fail that negotiation.
        PayloadRegistrar registrar = event.registrar("1");
        // Each registration pairs a payload type with its codec and its client handler; a payload
        // type must be registered before the server can send it.
        registrar.playToClient(FrostwavePhysicsPayload.TYPE, FrostwavePhysicsPayload.STREAM_CODEC, FrostwavePhysicsPayload::handle);
        registrar.playToClient(OfflineEchoSyncPayload.TYPE, OfflineEchoSyncPayload.STREAM_CODEC, OfflineEchoSyncPayload::handle);
        registrar.playToClient(PocketRoomSyncPayload.TYPE, PocketRoomSyncPayload.STREAM_CODEC, PocketRoomSyncPayload::handle);
        registrar.playToClient(RestrictionsRaritySyncPayload.TYPE, RestrictionsRaritySyncPayload.STREAM_CODEC, RestrictionsRaritySyncPayload::handle);
        registrar.playToClient(CaptureTargetPayload.TYPE, CaptureTargetPayload.STREAM_CODEC, CaptureTargetPayload::handle);
    }

    /**
     * The files are read again when a server starts, so edits made between worlds take effect.
     */
    private static void onServerStarting(ServerStartingEvent event) {
        // The ReloadResult is ignored here; a failed read is logged and the last good settings
        // stay in force.
        reloadConfigs();
    }

    /**
     * CastTimeOverrides.reload reports failure in its result instead of throwing, so HexConfig and
     * RestrictionsRarityConfig still reload after it fails.
     */
    private static void reloadConfigs() {
        CastTimeOverrides.reload();
        HexConfig.reload();
        RestrictionsRarityConfig.reload();
    }
}
