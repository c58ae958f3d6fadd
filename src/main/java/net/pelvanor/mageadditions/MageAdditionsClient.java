/*
 * Client-only entry point, built only on the physical client. It records once whether JEI is
 * present, filters the creative tab through the mod bus, and hooks per-tick work and world
 * rendering onto the game bus. Each client tick refreshes the creative spell list and, only with
 * JEI, the JEI plugin. On logout every piece of server-synced client state is cleared, so the next
 * connection starts empty.
 */
package net.pelvanor.mageadditions;

import net.pelvanor.mageadditions.client.ClientCreativeSpellRefresh;
import net.pelvanor.mageadditions.client.ClientPocketDimensionLevelState;
import net.pelvanor.mageadditions.client.ClientSpellLevelState;
import net.pelvanor.mageadditions.client.ClientSpellVisibilityState;
import net.pelvanor.mageadditions.client.DisabledSpellCreativeFilter;
import net.pelvanor.mageadditions.client.OfflineEchoRenderer;
import net.pelvanor.mageadditions.client.PocketRoomStoredBlockFadeRenderer;
import net.pelvanor.mageadditions.client.state.ClientCaptureState;
import net.pelvanor.mageadditions.compat.jei.MageAdditionsJeiPlugin;
import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityCompat;
import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityConfig;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Because of dist = CLIENT this class, with its references to Minecraft and renderers, is only
 * constructed on the client; dedicated servers build MageAdditions alone.
 */
@Mod(value = "mageadditions", dist = Dist.CLIENT)
public final class MageAdditionsClient {
    /**
     * The JEI plugin class implements JEI's interfaces, so it is only touched when JEI is loaded.
     */
    private static boolean jeiLoaded;

    public MageAdditionsClient(IEventBus modBus, ModContainer container) {
        // Checked once here, since the mod list is fixed by the time mod constructors run.
        jeiLoaded = ModList.get().isLoaded("jei");
        // Creative tab contents are built through a mod-bus event, unlike the game events below.
        modBus.addListener(DisabledSpellCreativeFilter::onBuildCreativeTab);

        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(MageAdditionsClient::onClientTick);
        bus.addListener(OfflineEchoRenderer::onRenderLevel);
        bus.addListener(PocketRoomStoredBlockFadeRenderer::onRenderLevel);
        bus.addListener(MageAdditionsClient::onLoggingOut);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        ClientCreativeSpellRefresh.onClientTick(Minecraft.getInstance());
        if (jeiLoaded) {
            MageAdditionsJeiPlugin.onClientTick();
        }
    }

    /**
     * State synced by one server must not leak into the next world or server the player joins.
     */
    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientSpellVisibilityState.clear();
        ClientSpellLevelState.clear();
        ClientPocketDimensionLevelState.clear();
        ClientCreativeSpellRefresh.clear();
        RestrictionsRarityConfig.clearClient();
        RestrictionsRarityCompat.clearClient();
        ClientCaptureState.clear();
    }
}
