// Stand-in host (stubs/): the client's part of the game around the mod: a client connected to the host's
// single-player server, its ticks, level rendering stages, screens drawn into an image, and logging out.
package standin;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.flag.FeatureFlagSet;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import net.pelvanor.mageadditions.MageAdditions;
import net.pelvanor.mageadditions.client.*;

public final class ClientSide {
    /** JEI's runtime while a world is joined with JEI loaded. */
    public static mezz.jei.api.runtime.IJeiRuntime jei;
    private ClientSide() {}

    /** Joins the client to the level of the given server player, as that player. */
    public static LocalPlayer connect(ServerPlayer as) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel(as.serverLevel().dimension(), RegistryAccess.EMPTY);
        ClientPacketListener connection = new ClientPacketListener(as.getGameProfile(), FeatureFlagSet.of());
        minecraft.player = new LocalPlayer(minecraft, minecraft.level, connection);
        minecraft.player.setPos(as.getX(), as.getY(), as.getZ());
        minecraft.level.addFreshEntity(minecraft.player);
        // JEI starts its runtime once the world is joined and hands it to the @JeiPlugin classes it found.
        if (net.neoforged.fml.ModList.get().isLoaded("jei")) {
            try { jei = mezz.jei.library.startup.JeiStarter.start("net.pelvanor.mageadditions.compat.jei.MageAdditionsJeiPlugin"); }
            catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        }
        return minecraft.player;
    }

    public static void tick() { NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()); }

    /** Fires each level render stage with a camera set up on the local player. */
    public static Camera renderLevel() {
        Minecraft minecraft = Minecraft.getInstance();
        Camera camera = new Camera();
        camera.setup(minecraft.level, minecraft.player, false, false, 1.0F);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            // The partial tick is always 1.0 here, while the game's varies between frames.
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new com.mojang.blaze3d.vertex.PoseStack(), runsNormally -> 1.0F, camera));
        }
        return camera;
    }

    /** Draws the screen into an image the size of the window. */
    public static BufferedImage draw(Screen screen) {
        BufferedImage image = new BufferedImage(screen.width, screen.height, BufferedImage.TYPE_INT_ARGB);
        render(screen, image);
        return image;
    }

    /** The lines of text the screen draws, as a player reads them. */
    public static List<String> text(Screen screen) {
        return render(screen, new BufferedImage(screen.width, screen.height, BufferedImage.TYPE_INT_ARGB)).texts;
    }

    private static GuiGraphics render(Screen screen, BufferedImage image) {
        GuiGraphics graphics = new GuiGraphics(image);
        screen.render(graphics, 0, 0, 1.0F);
        return graphics;
    }

    public static void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        Minecraft.getInstance().setScreen(null);
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().level = null;
    }

    static void run(Host host, ServerPlayer as, Path folder) throws Exception {
        connect(as);
        for (int i = 0; i < 20; i++) { host.tick(1); tick(); }
        renderLevel();
        MageAdditions.LOGGER.info("Client ticked 20 times and rendered the level");
        Files.createDirectories(folder);
        // Every config screen, opened as a caller opens it, written as <ScreenName>.png.
        for (Screen screen : List.of(new HexBlockConfigScreen(null), new LootTablesConfigScreen(null), new RestrictionsRarityScreen(null),
                new EvasionEditorScreen(null), new FireflySwarmEditorScreen(null), new FrostwaveEditorScreen(null),
                new PocketDimensionEditorScreen(null), new RayOfSiphoningEditorScreen(null))) {
            Minecraft.getInstance().setScreen(screen);
            Path file = folder.resolve(screen.getClass().getSimpleName() + ".png").toAbsolutePath();
            ImageIO.write(draw(screen), "png", file.toFile());
            MageAdditions.LOGGER.info("Screen written to {}", file);
        }
        disconnect();
    }
}
