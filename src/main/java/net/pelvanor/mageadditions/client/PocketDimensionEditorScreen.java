/*
 * Shows one toggle for the pocket dimension rework plus Save and Cancel, editing a config object
 * read from disk when the screen initialises. Save writes through MageAdditionsConfigEditor and
 * returns to the parent screen on success, or shows the error in red and stays open. While
 * connected to a remote server both the toggle and Save are disabled and a read-only notice is
 * shown.
 */
package net.pelvanor.mageadditions.client;

import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.pelvanor.mageadditions.config.PocketDimensionConfig;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PocketDimensionEditorScreen extends Screen {
    private final Screen parent;
    private PocketDimensionConfig config;
    private boolean readOnly;
    private Component status = Component.empty();

    public PocketDimensionEditorScreen(Screen parent) {
        super(Component.literal("Pocket Dimension Rework"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Read-only only while connected without an integrated server; from the main menu there is
        // no connection, so editing is allowed.
        readOnly = minecraft != null && minecraft.getConnection() != null && !minecraft.hasSingleplayerServer();
        // init runs again when the window is resized, so the config is reread then and an unsaved
        // toggle is lost.
        config = MageAdditionsConfigEditor.readPocketDimension();
        // The column is capped at 340 pixels with 20 pixels of margin per side; a 300-pixel-wide
        // window gives width 260 and left 20.
        int width = Math.min(340, this.width - 40);
        int left = (this.width - width) / 2;
        Button toggle = addRenderableWidget(Button.builder(label(), b -> {
            config.enabled = !config.enabled;
            b.setMessage(label());
        }).bounds(left, 75, width, 22).build());
        // Save and Cancel split the bottom row, each half the width minus 3 pixels, leaving a
        // 6-pixel gap.
        Button save = addRenderableWidget(Button.builder(Component.literal("Save"), b -> {
            var result = MageAdditionsConfigEditor.savePocketDimension(config);
            if (result.success()) {
                if (minecraft != null) minecraft.setScreen(parent);
            } else {
                // A null error falls back to a generic message so the status line is never blank
                // after a failed save.
                status = Component.literal(result.error() == null
                        ? "Unable to save Pocket Dimension settings"
                        : result.error()).withStyle(ChatFormatting.RED);
            }
        }).bounds(left, height - 34, width / 2 - 3, 22).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(left + width / 2 + 3, height - 34, width / 2 - 3, 22).build());
        // Disabled rather than hidden, so the current value stays visible on a remote server.
        toggle.active = !readOnly;
        save.active = !readOnly;
    }

    private Component label() {
        return Component.literal("Rework: ").append(Component.literal(config.enabled ? "ON" : "OFF")
                .withStyle(config.enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 18, 0xFFFFFF);
        // Repeats the layout calculation from init so the text lines up with the buttons.
        int w = Math.min(340, width - 40);
        int x = (width - w) / 2;
        graphics.drawWordWrap(font, Component.literal("Level 1: 7x7 room. Each level increases the horizontal room radius by one block. Each player retains their own pocket and builds across levels."), x, 120, w, 0xBBBBBB);
        graphics.drawWordWrap(font, Component.literal("Lower-level casts create protected boundaries without destroying stored blocks. Chests stay visible but cannot be accessed until the room grows again."), x, 185, w, 0xBBBBBB);
        // Only one notice fits at this height, in priority order: reworks disabled, then
        // read-only, then the last save error.
        if (!CastTimeOverrides.spellReworksEnabled()) {
            graphics.drawCenteredString(font, Component.literal("Enable Spell Reworks in Modules to activate.").withStyle(ChatFormatting.YELLOW), width / 2, height - 56, 0xFFFFFF);
        } else if (readOnly) {
            graphics.drawCenteredString(font, Component.literal("Remote server config is read-only.").withStyle(ChatFormatting.RED), width / 2, height - 56, 0xFFFFFF);
        } else if (!status.getString().isEmpty()) {
            graphics.drawCenteredString(font, status, width / 2, height - 56, 0xFFFFFF);
        }
    }

    @Override
    public void onClose() {
        // Cancel goes through here too; the edited config is simply dropped, so nothing is
        // written.
        if (minecraft != null) minecraft.setScreen(parent);
    }
}
