/*
 * Edits the extra-rarity rules used with Iron's Restrictions through four buttons, each changing
 * one field of RestrictionsRarityConfig.Settings. Every click saves and applies the new settings
 * at once. It re-reads the current settings, changes one value, writes them and syncs the client
 * copy. On an integrated server it then broadcasts them on the server thread and relabels all
 * buttons from the saved value. Editing needs Iron's Restrictions loaded and no remote server
 * connection; the Mythic, Ancient and grant buttons also need Forbidden Tiers.
 */
package net.pelvanor.mageadditions.client;

import java.io.IOException;

import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityConfig;
import net.pelvanor.mageadditions.compat.restrictions.RestrictionsRarityEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

public final class RestrictionsRarityScreen extends Screen {
    private final Screen parent;
    private Button modeButton;
    private Button mythicButton;
    private Button ancientButton;
    private Button grantButton;
    private Component status = Component.empty();
    /**
     * Set in init. save returns early when this is false, so disabled buttons cannot write
     * settings.
     */
    private boolean editable;
    private boolean hasRestrictions;
    private boolean hasForbiddenTiers;

    public RestrictionsRarityScreen(Screen parent) {
        super(Component.literal("Iron's Restrictions - Extra Rarities"));
        this.parent = parent;
    }

    /**
     * Reads the settings fresh on each call, passing whether the client is on a remote server, so
     * each click builds on the latest stored values.
     */
    private RestrictionsRarityConfig.Settings current() {
        boolean remoteClient = minecraft != null && minecraft.getConnection() != null && !minecraft.hasSingleplayerServer();
        return RestrictionsRarityConfig.settings(remoteClient);
    }

    @Override
    protected void init() {
        hasRestrictions = ModList.get().isLoaded("irons_restrictions");
        hasForbiddenTiers = ModList.get().isLoaded("forbidden_tiers");
        boolean remoteClient = minecraft != null && minecraft.getConnection() != null && !minecraft.hasSingleplayerServer();
        editable = !remoteClient && hasRestrictions;
        RestrictionsRarityConfig.Settings config = current();
        // Button width is the screen width minus 26, clamped to 210..340 and centred horizontally.
        int buttonWidth = Math.min(340, Math.max(210, this.width - 26));
        int left = (this.width - buttonWidth) / 2;
        // top is height/7 clamped to 32..53. gap is a quarter of the space left above the bottom
        // 65 pixels, clamped to 23..34. For example, height 200 gives top 32 and gap (200-32-65)/4
        // = 25, placing the rows at 32, 57, 82 and 107.
        int top = Math.min(53, Math.max(32, this.height / 7));
        int gap = Math.min(34, Math.max(23, (this.height - top - 65) / 4));

        // Clicking moves the global mode to its next() value and saves at once; there is no
        // separate Save button.
        modeButton = addRenderableWidget(Button.builder(
                        Component.literal("Global: " + config.mode()),
                        button -> save(current().withMode(current().mode().next())))
                .bounds(left, top, buttonWidth, 22).build());

        mythicButton = addRenderableWidget(Button.builder(
                        Component.literal("Mythic: " + config.mythic()),
                        button -> save(current().withMythic(current().mythic().next())))
                .bounds(left, top + gap, buttonWidth, 22).build());

        ancientButton = addRenderableWidget(Button.builder(
                        Component.literal("Ancient: " + config.ancient()),
                        button -> save(current().withAncient(current().ancient().next())))
                .bounds(left, top + gap * 2, buttonWidth, 22).build());

        // Unlike the other rows, this one flips a boolean instead of calling next().
        grantButton = addRenderableWidget(Button.builder(
                        Component.literal("Player grants also require Legendary: " + (config.grantsRequireLegendary() ? "YES" : "NO")),
                        button -> save(current().withGrantPrerequisite(!current().grantsRequireLegendary())))
                .bounds(left, top + gap * 3, buttonWidth, 22).build());
        // Global mode needs only Iron's Restrictions; the tier-specific rows also need Forbidden
        // Tiers.
        modeButton.active = editable;
        mythicButton.active = editable && hasForbiddenTiers;
        ancientButton.active = editable && hasForbiddenTiers;
        grantButton.active = editable && hasForbiddenTiers;

        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(left, this.height - 32, buttonWidth, 22).build());
    }

    private void save(RestrictionsRarityConfig.Settings updated) {
        if (!editable) return;
        try {
            RestrictionsRarityConfig.save(updated);
            // Order matters here. Settings are written first, so an IOException there skips the
            // sync, the broadcast and the label updates, and the buttons keep showing the previous
            // values.
            RestrictionsRarityConfig.syncClient(updated);
            // server.execute hands the broadcast to the integrated server's thread instead of
            // running it on the render thread.
            if (minecraft != null && minecraft.hasSingleplayerServer() && minecraft.getSingleplayerServer() != null) {
                IntegratedServer server = minecraft.getSingleplayerServer();
                server.execute(() -> RestrictionsRarityEvents.sendAll(server));
            }
            modeButton.setMessage(Component.literal("Global: " + updated.mode()));
            mythicButton.setMessage(Component.literal("Mythic: " + updated.mythic()));
            ancientButton.setMessage(Component.literal("Ancient: " + updated.ancient()));
            grantButton.setMessage(Component.literal("Player grants also require Legendary: "
                    + (updated.grantsRequireLegendary() ? "YES" : "NO")));
            status = Component.literal("Saved and applied to this world").withStyle(ChatFormatting.GREEN);
        } catch (IOException exception) {
            status = Component.literal("Could not save: " + exception.getMessage()).withStyle(ChatFormatting.RED);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 14, 0xFFFFFF);
        // The legend is drawn only on screens at least 245 high, where it fits between the buttons
        // and the status line, starting at height-83.
        if (height >= 245) {
            Component description = Component.literal(
                    "INHERIT: global rule  |  LEGENDARY: requires Legendary  |  PER_PLAYER: admin grant  |  EVERYONE: no rarity unlock  |  DISABLED: blocks this tier");
            graphics.drawWordWrap(font, description, Math.max(10, width / 2 - 170),
                    height - 83, Math.min(340, width - 20), 0xA0A0A0);
        }
        // A mod that is not installed outranks the dedicated-server hint, which outranks the save
        // status, so only one message shows at height-48.
        if (!hasRestrictions || !hasForbiddenTiers) {
            graphics.drawCenteredString(font, Component.literal(!hasRestrictions
                            ? "Install Iron's Restrictions to enable these settings"
                            : "Install Forbidden Tiers to use Mythic / Ancient settings")
                    .withStyle(ChatFormatting.YELLOW), width / 2, height - 48, 0xFFFFFF);
        } else if (!editable) {
            graphics.drawCenteredString(font, Component.literal(
                            "Dedicated server: OPs use /mageadditions raritymode / raritytier")
                    .withStyle(ChatFormatting.YELLOW), width / 2, height - 48, 0xFFFFFF);
        } else if (!status.getString().isEmpty()) {
            graphics.drawCenteredString(font, status, width / 2, height - 48, 0xFFFFFF);
        }
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(parent);
    }
}
