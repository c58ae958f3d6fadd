/*
 * Shows a settings screen with a single Evasion rework toggle. It reads the config through
 * MageAdditionsConfigEditor in init and saves it back on Save. The toggle changes only this
 * screen's config copy; Save writes it and returns to the parent on success, and Cancel or closing
 * returns without writing. When connected to a server that is not the integrated one, the toggle
 * and Save are inactive. render shows at most one status line below the description.
 */
package net.pelvanor.mageadditions.client;

import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.pelvanor.mageadditions.config.EvasionConfig;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class EvasionEditorScreen extends Screen {
    private final Screen parent;
    private EvasionConfig config;
    /**
     * Computed in init; also picks the red notice in render.
     */
    private boolean readOnlyRemoteServer;
    private Component status = Component.empty();
    private Button enabledButton;
    private Button saveButton;

    public EvasionEditorScreen(Screen parent) {
        super(Component.literal("Evasion Rework Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Remote means a connection exists with no integrated server, so the editor stays active
        // from menus and in singleplayer.
        readOnlyRemoteServer = minecraft != null && minecraft.getConnection() != null && !minecraft.hasSingleplayerServer();
        config = MageAdditionsConfigEditor.readEvasion();
        // Panel width is the screen width minus 40, kept within 220..300. Example: a 480-wide
        // screen gives 300, and a 250-wide screen gives 220.
        int width = Math.min(300, Math.max(220, this.width - 40));
        int left = this.width / 2 - width / 2;
        enabledButton = addRenderableWidget(Button.builder(toggleLabel(config.enabled), button -> {
            // Only the in-memory config changes here; nothing is written until Save.
            config.enabled = !config.enabled;
            button.setMessage(toggleLabel(config.enabled));
        }).bounds(left, 72, width, 22).build());
        saveButton = addRenderableWidget(Button.builder(Component.literal("Save"), button -> save())
                .bounds(left, height - 34, width / 2 - 3, 22).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(left + width / 2 + 3, height - 34, width / 2 - 3, 22).build());
        enabledButton.active = !readOnlyRemoteServer;
        saveButton.active = !readOnlyRemoteServer;
    }

    private void save() {
        CastTimeOverrides.ReloadResult result = MageAdditionsConfigEditor.saveEvasion(config);
        if (!result.success()) {
            // Falls back to a generic message when the result carries no error text.
            status = Component.literal(result.error() == null ? "Could not save Evasion config" : result.error()).withStyle(ChatFormatting.RED);
            return;
        }
        status = Component.literal("Saved.").withStyle(ChatFormatting.GREEN);
        if (minecraft != null) {
            // The screen closes only on success; on failure it stays open with the red status.
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 18, 0xFFFFFF);
        graphics.drawCenteredString(font, Component.literal("Safer teleport destination selection").withStyle(ChatFormatting.GRAY), width / 2, 34, 0xFFFFFF);
        graphics.drawWordWrap(font, Component.literal("Prevents Evasion from unexpectedly dropping surface fights into deep underground spaces. Low-ceiling cave fights can still teleport to sensible nearby cave positions.").withStyle(ChatFormatting.GRAY), Math.max(20, width / 2 - 180), 112, Math.min(360, width - 40), 0xFFFFFF);
        // Only one line is drawn here. The module-off warning wins over the remote notice, which
        // wins over the save status, so a save error is hidden while reworks are off.
        if (!CastTimeOverrides.spellReworksEnabled()) {
            graphics.drawCenteredString(font, Component.literal("Spell Reworks module is OFF; this setting is stored but inactive.").withStyle(ChatFormatting.YELLOW), width / 2, height - 56, 0xFFFFFF);
        } else if (readOnlyRemoteServer) {
            graphics.drawCenteredString(font, Component.literal("Remote server: editor is read-only until server config networking is added.").withStyle(ChatFormatting.RED), width / 2, height - 56, 0xFFFFFF);
        } else if (!status.getString().isEmpty()) {
            graphics.drawCenteredString(font, status, width / 2, height - 56, 0xFFFFFF);
        }
    }

    private static Component toggleLabel(boolean enabled) {
        return Component.literal("Rework: ").append(Component.literal(enabled ? "ON" : "OFF").withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
    }

    @Override
    public void onClose() {
        // Returns to the parent without saving, so toggle changes made since the last Save are
        // dropped.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }
}
