// Stand-in for Minecraft's client (stubs/): the one client with its level, player, screen and window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public IntegratedServer singleplayerServer;
    public final Options options = new Options();
    public final Font font = new Font();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    /**
     * A fixed size: Minecraft's window follows the actual desktop window and can be resized.
     */
    private final Window window = new Window(427, 240);
    private final SkinManager skinManager = new SkinManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    public static Minecraft getInstance() { return INSTANCE; }
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }
    public boolean hasSingleplayerServer() { return singleplayerServer != null; }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    /**
     * Runs the task at once on the calling thread, whereas Minecraft's client queues it when
     * called from another thread.
     */
    public void execute(Runnable task) { task.run(); }
    public SkinManager getSkinManager() { return skinManager; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
}
