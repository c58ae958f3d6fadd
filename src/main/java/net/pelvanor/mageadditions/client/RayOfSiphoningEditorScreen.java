/*
 * Lets a player edit the Ray of Siphoning rework settings. init loads a RayOfSiphoningConfig and
 * lays out two toggle buttons and four numeric boxes over it. Save validates the boxes before
 * handing the config to MageAdditionsConfigEditor.saveRayOfSiphoning. Toggles write into the
 * loaded config at once, but box text reaches it only in save, so Cancel or Escape returns to the
 * parent without writing anything. When connected to a server that is not the integrated one, all
 * editing widgets and Save are disabled. The status line shows a module-off notice first, then the
 * read-only notice, then the last save error.
 */
package net.pelvanor.mageadditions.client;

import java.util.Locale;

import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.pelvanor.mageadditions.config.RayOfSiphoningConfig;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class RayOfSiphoningEditorScreen extends Screen {
    private final Screen parent;
    /**
     * Working copy that the toggles and save both change; it is replaced by a fresh read each time
     * init runs.
     */
    private RayOfSiphoningConfig config;
    /**
     * True only when a connection exists and there is no integrated singleplayer server, which
     * means a remote multiplayer server.
     */
    private boolean readOnlyRemoteServer;
    /**
     * Holds the last validation or save error; while it is empty, nothing is drawn in the status
     * line.
     */
    private Component status = Component.empty();
    private Button enabledButton, slowButton;
    private EditBox baseDamageBox, maxDamageBox, rampSecondsBox, rangeBox;
    private Button saveButton;

    public RayOfSiphoningEditorScreen(Screen parent) {
        super(Component.literal("Ray of Siphoning Rework Settings"));
        this.parent = parent;
    }

    @Override protected void init() {
        readOnlyRemoteServer = minecraft != null
                && minecraft.getConnection() != null
                && !minecraft.hasSingleplayerServer();
        config = MageAdditionsConfigEditor.readRayOfSiphoning();

        // Panel width is the screen width minus 40, clamped to 240..320. For example, width 300
        // gives 260, left 20 and halfWidth 126, so the right column starts at 20+126+8 = 154.
        // render repeats this math to place labels, so both places must change together.
        int panelWidth = Math.min(320, Math.max(240, this.width - 40));
        int left = this.width / 2 - panelWidth / 2;
        int halfWidth = (panelWidth / 2) - 4;

        // Flipping changes only the in-memory config and the label; the change is stored only if
        // Save later succeeds.
        enabledButton = addRenderableWidget(Button.builder(toggleLabel("Rework", config.enabled), button -> {
            config.enabled = !config.enabled;
            button.setMessage(toggleLabel("Rework", config.enabled));
        }).bounds(left, 54, halfWidth, 22).build());
        slowButton = addRenderableWidget(Button.builder(toggleLabel("Victim slow", config.slow_target), button -> {
            config.slow_target = !config.slow_target;
            button.setMessage(toggleLabel("Victim slow", config.slow_target));
        }).bounds(left + halfWidth + 8, 54, halfWidth, 22).build());

        baseDamageBox = numericBox(left, 96, halfWidth, config.base_damage_multiplier, "Base damage x");
        maxDamageBox = numericBox(left + halfWidth + 8, 96, halfWidth, config.max_damage_multiplier, "Max damage x");
        rampSecondsBox = numericBox(left, 138, halfWidth, config.ramp_seconds, "Ramp seconds");
        rangeBox = numericBox(left + halfWidth + 8, 138, halfWidth, config.range, "Range");

        saveButton = addRenderableWidget(Button.builder(Component.literal("Save"), button -> save())
                .bounds(left, this.height - 34, halfWidth, 22).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(left + halfWidth + 8, this.height - 34, halfWidth, 22).build());

        // In read-only mode the current values still show, but every input and Save are disabled;
        // Cancel stays active so the screen can be left.
        boolean editable = !readOnlyRemoteServer;
        enabledButton.active = editable;
        slowButton.active = editable;
        baseDamageBox.active = editable;
        maxDamageBox.active = editable;
        rampSecondsBox.active = editable;
        rangeBox.active = editable;
        saveButton.active = editable;
    }

    /**
     * Creates a 20-pixel-high box filled with the text from format, using the same string as both
     * narration title and hint.
     */
    private EditBox numericBox(int x, int y, int width, double value, String hint) {
        EditBox box = addRenderableWidget(new EditBox(this.font, x, y, width, 20, Component.literal(hint)));
        box.setValue(format(value));
        box.setHint(Component.literal(hint));
        box.setMaxLength(32);
        return box;
    }

    /**
     * Parses the four boxes into config in order, and the first invalid one stops the save with
     * its message. Fields parsed before the failure keep their new values in config. Nothing is
     * saved unless every range holds and max is not below base; for example, base 2 with max 1.5
     * is rejected.
     */
    private void save() {
        try {
            config.base_damage_multiplier = parse(baseDamageBox, "Base damage multiplier", 0.0D, 20.0D);
            config.max_damage_multiplier = parse(maxDamageBox, "Max damage multiplier", 0.0D, 20.0D);
            config.ramp_seconds = parse(rampSecondsBox, "Ramp seconds", 0.0D, 10.0D);
            config.range = parse(rangeBox, "Range", 1.0D, 64.0D);
            if (config.max_damage_multiplier < config.base_damage_multiplier) {
                throw new IllegalArgumentException("Max damage multiplier must be at least the base multiplier.");
            }
        } catch (IllegalArgumentException exception) {
            this.status = Component.literal(exception.getMessage()).withStyle(ChatFormatting.RED);
            return;
        }

        // On a failed result the screen stays open with the error, falling back to a generic
        // message when the result has none; on success it returns to the parent.
        CastTimeOverrides.ReloadResult result = MageAdditionsConfigEditor.saveRayOfSiphoning(config);
        if (!result.success()) {
            this.status = Component.literal(result.error() == null ? "Could not save Ray of Siphoning config" : result.error())
                    .withStyle(ChatFormatting.RED);
            return;
        }
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    /**
     * Double.parseDouble accepts text such as "NaN" or "Infinity", so the isFinite check is needed
     * next to the range check. Any parse or range failure becomes one message, such as "Range must
     * be between 1 and 64.".
     */
    private static double parse(EditBox box, String label, double min, double max) {
        try {
            double value = Double.parseDouble(box.getValue().trim());
            if (!Double.isFinite(value) || value < min || value > max) {
                throw new NumberFormatException();
            }
            return value;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(label + " must be between " + format(min) + " and " + format(max) + ".");
        }
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 16, 0xFFFFFF);
        graphics.drawCenteredString(this.font,
                Component.literal("Aim at an entity once to lock on and track it").withStyle(ChatFormatting.GRAY),
                this.width / 2, 30, 0xFFFFFF);

        // Must match the layout in init so the column labels sit above their boxes.
        int panelWidth = Math.min(320, Math.max(240, this.width - 40));
        int left = this.width / 2 - panelWidth / 2;
        int halfWidth = (panelWidth / 2) - 4;
        graphics.drawString(this.font, Component.literal("Base damage multiplier"), left, 84, 0xFFFFFF);
        graphics.drawString(this.font, Component.literal("Max damage multiplier"), left + halfWidth + 8, 84, 0xFFFFFF);
        graphics.drawString(this.font, Component.literal("Ramp time"), left, 126, 0xFFFFFF);
        graphics.drawString(this.font, Component.literal("Range"), left + halfWidth + 8, 126, 0xFFFFFF);

        graphics.drawWordWrap(this.font,
                Component.literal("Once a target is acquired, the beam follows them without needing to keep aiming. It releases when they leave range, break line of sight, or die. Damage and lifesteal still ramp while the lock is maintained.")
                        .withStyle(ChatFormatting.GRAY),
                left, 180, panelWidth, 0xFFFFFF);
        // The module-off warning comes first, so read-only and save errors stay hidden while the
        // module is disabled.
        if (!CastTimeOverrides.spellReworksEnabled()) {
            graphics.drawCenteredString(this.font,
                    Component.literal("Spell Reworks module is OFF; these settings are stored but inactive.")
                            .withStyle(ChatFormatting.YELLOW),
                    this.width / 2, this.height - 56, 0xFFFFFF);
        } else if (readOnlyRemoteServer) {
            graphics.drawCenteredString(this.font,
                    Component.literal("Remote server: editor is read-only until server config networking is added.")
                            .withStyle(ChatFormatting.RED),
                    this.width / 2, this.height - 56, 0xFFFFFF);
        } else if (!this.status.getString().isEmpty()) {
            graphics.drawCenteredString(this.font, this.status, this.width / 2, this.height - 56, 0xFFFFFF);
        }
    }

    private static Component toggleLabel(String name, boolean enabled) {
        return Component.literal(name + ": ").append(Component.literal(enabled ? "ON" : "OFF")
                .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
    }

    /**
     * Whole numbers print without decimals, so 4.0 gives "4". Other values are rounded to three
     * places, then trailing zeros and a dangling dot are stripped, so 1.25 becomes "1.250" and
     * then "1.25". Locale.ROOT keeps the dot separator that parseDouble expects.
     */
    private static String format(double value) {
        if (value == Math.rint(value)) return Long.toString(Math.round(value));
        return String.format(Locale.ROOT, "%.3f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * Returns to the parent without saving, and unsaved toggle or box edits are dropped because
     * init reads the config again next time.
     */
    @Override public void onClose() {
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }
}
