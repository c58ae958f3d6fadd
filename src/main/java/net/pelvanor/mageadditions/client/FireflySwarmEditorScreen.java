/*
 * Edits the Firefly Swarm rework settings in a two-column form. init loads the stored config,
 * normalizes its lifespan mode and builds two toggle buttons plus four number boxes. The toggles
 * change the loaded config object at once, but the boxes are read back only when Save is pressed.
 * save range-checks every box, hands the config to MageAdditionsConfigEditor and returns to the
 * parent screen on success. Any failure leaves the screen open and puts a red message in status
 * for render to draw, and on a remote server every input and Save are disabled.
 */
package net.pelvanor.mageadditions.client;

import java.util.Locale;

import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.pelvanor.mageadditions.config.FireflySwarmConfig;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class FireflySwarmEditorScreen extends Screen {
    private final Screen parent;
    /**
     * Working copy loaded in init. The toggle buttons write to it directly, and save fills in the
     * numeric fields before handing it back for saving.
     */
    private FireflySwarmConfig config;
    /**
     * True when a connection exists but no integrated server runs in this client, so the settings
     * belong to a remote server. It is set first in init and read again by render.
     */
    private boolean readOnlyRemoteServer;
    /**
     * Holds the last validation or save error. render shows it only when neither the module-off
     * notice nor the remote-server notice takes that line.
     */
    private Component status = Component.empty();
    private Button enabledButton;
    private Button lifespanModeButton;
    private EditBox damageBudgetBox;
    private EditBox healthBox;
    private EditBox aggroRangeBox;
    private EditBox followDistanceBox;
    private Button saveButton;

    public FireflySwarmEditorScreen(Screen parent) {
        super(Component.literal("Firefly Swarm Rework Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        readOnlyRemoteServer = minecraft != null && minecraft.getConnection() != null
                && !minecraft.hasSingleplayerServer();
        // init runs again whenever the window is resized, so reloading here discards unsaved
        // toggles and typed values each time the screen is rebuilt.
        config = MageAdditionsConfigEditor.readFireflySwarm();
        // Anything other than a case-insensitive "health" (null included) becomes "damage", so the
        // mode toggle and modeLabel only ever see these two values.
        config.lifespan_mode = normalizeMode(config.lifespan_mode);

        // Panel width is clamped to 240..320, and each column is half minus 4 with an 8 pixel gap.
        // For a 400 wide window panelW = 320, x = 40 and half = 156, so the right column spans 204
        // to 360, flush with the panel edge.
        int panelW = Math.min(320, Math.max(240, width - 40));
        int x = width / 2 - panelW / 2;
        int half = panelW / 2 - 4;

        enabledButton = addRenderableWidget(Button.builder(toggleLabel(config.enabled), button -> {
            config.enabled = !config.enabled;
            button.setMessage(toggleLabel(config.enabled));
        }).bounds(x, 58, half, 22).build());

        lifespanModeButton = addRenderableWidget(Button.builder(modeLabel(), button -> {
            // Flips between the two normalized values. The label is rebuilt from config
            // afterwards, so it must follow the assignment.
            config.lifespan_mode = "health".equals(config.lifespan_mode) ? "damage" : "health";
            button.setMessage(modeLabel());
        }).bounds(x + half + 8, 58, half, 22).build());

        damageBudgetBox = numericBox(x, 104, half, config.damage_budget, "Damage budget");
        healthBox = numericBox(x + half + 8, 104, half, config.health, "Summon health");
        aggroRangeBox = numericBox(x, 150, half, config.aggro_range, "Aggro range");
        followDistanceBox = numericBox(x + half + 8, 150, half, config.follow_distance, "Follow distance");

        saveButton = addRenderableWidget(Button.builder(Component.literal("Save"), button -> save())
                .bounds(x, height - 34, half, 22).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(x + half + 8, height - 34, half, 22).build());

        // Cancel is not in this list and stays active, so a read-only screen can still be left.
        boolean editable = !readOnlyRemoteServer;
        enabledButton.active = editable;
        lifespanModeButton.active = editable;
        damageBudgetBox.active = editable;
        healthBox.active = editable;
        aggroRangeBox.active = editable;
        followDistanceBox.active = editable;
        saveButton.active = editable;
    }

    /**
     * Adds an edit box prefilled with format(value). The hint shows only while the box is empty,
     * and the caller keeps the returned box so save can read it.
     */
    private EditBox numericBox(int x, int y, int width, double value, String hint) {
        EditBox box = addRenderableWidget(new EditBox(font, x, y, width, 20, Component.literal(hint)));
        box.setValue(format(value));
        box.setHint(Component.literal(hint));
        box.setMaxLength(32);
        return box;
    }

    private void save() {
        try {
            // Fields are assigned one at a time, so if a later box fails, the earlier ones already
            // hold their new values on config. Nothing is passed to saveFireflySwarm until all
            // four parse.
            config.lifespan_mode = normalizeMode(config.lifespan_mode);
            config.damage_budget = parse(damageBudgetBox, "Damage budget", 1.0D, 10000.0D);
            config.health = parse(healthBox, "Health", 1.0D, 1000.0D);
            config.aggro_range = parse(aggroRangeBox, "Aggro range", 2.0D, 64.0D);
            config.follow_distance = parse(followDistanceBox, "Follow distance", 1.0D, 16.0D);
        } catch (IllegalArgumentException exception) {
            // parse builds the user-facing range text into the exception message, so it is shown
            // as is.
            status = Component.literal(exception.getMessage()).withStyle(ChatFormatting.RED);
            return;
        }

        CastTimeOverrides.ReloadResult result = MageAdditionsConfigEditor.saveFireflySwarm(config);
        // Returns to the parent only after a successful save. On failure the result's error, or a
        // generic text when it carries none, is shown and the form stays open.
        if (!result.success()) {
            status = Component.literal(result.error() == null ? "Could not save Firefly Swarm config"
                    : result.error()).withStyle(ChatFormatting.RED);
            return;
        }
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /**
     * Trims and parses the box text and checks it against an inclusive range. Out-of-range values
     * go through the same NumberFormatException as unparseable text, so both give one message; an
     * aggro range of 100 yields "Aggro range must be between 2 and 64."
     */
    private static double parse(EditBox box, String label, double minimum, double maximum) {
        try {
            double value = Double.parseDouble(box.getValue().trim());
            // parseDouble accepts "NaN" and "Infinity", which the isFinite check rejects.
            if (!Double.isFinite(value) || value < minimum || value > maximum) {
                throw new NumberFormatException();
            }
            return value;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(label + " must be between " + format(minimum)
                    + " and " + format(maximum) + ".");
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 16, 0xFFFFFF);
        graphics.drawCenteredString(font, Component.literal(
                "Autonomous familiar with resource-based lifespan").withStyle(ChatFormatting.GRAY),
                width / 2, 32, 0xFFFFFF);

        // Repeats init's layout formula so the captions line up with the boxes. Each caption sits
        // 12 pixels above its box (92 over 104, 138 over 150).
        int panelW = Math.min(320, Math.max(240, this.width - 40));
        int x = this.width / 2 - panelW / 2;
        int half = panelW / 2 - 4;
        graphics.drawString(font, Component.literal("Damage before despawn"), x, 92, 0xFFFFFF);
        graphics.drawString(font, Component.literal("Health in Health mode"), x + half + 8, 92, 0xFFFFFF);
        graphics.drawString(font, Component.literal("Enemy acquisition range"), x, 138, 0xFFFFFF);
        graphics.drawString(font, Component.literal("Idle follow distance"), x + half + 8, 138, 0xFFFFFF);
        graphics.drawWordWrap(font, Component.literal(
                "Damage Budget: invulnerable and lasts until it deals the configured amount of actual damage. "
                        + "Health: becomes attackable and lasts until its HP reaches zero. Neither mode has a time limit.")
                        .withStyle(ChatFormatting.GRAY), x, 184, panelW, 0xFFFFFF);

        // Only one notice fits at height - 56. Module-off wins over read-only, and status is drawn
        // only when neither applies.
        if (!CastTimeOverrides.spellReworksEnabled()) {
            graphics.drawCenteredString(font, Component.literal(
                    "Spell Reworks module is OFF; these settings are stored but inactive.")
                    .withStyle(ChatFormatting.YELLOW), width / 2, height - 56, 0xFFFFFF);
        } else if (readOnlyRemoteServer) {
            graphics.drawCenteredString(font, Component.literal(
                    "Remote server: editor is read-only until server config networking is added.")
                    .withStyle(ChatFormatting.RED), width / 2, height - 56, 0xFFFFFF);
        } else if (!status.getString().isEmpty()) {
            graphics.drawCenteredString(font, status, width / 2, height - 56, 0xFFFFFF);
        }
    }

    private Component modeLabel() {
        String mode = "health".equals(config.lifespan_mode) ? "Health" : "Damage Budget";
        return Component.literal("Lifespan: ").append(Component.literal(mode).withStyle(ChatFormatting.AQUA));
    }

    private static Component toggleLabel(boolean enabled) {
        return Component.literal("Rework: ").append(Component.literal(enabled ? "ON" : "OFF")
                .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
    }

    private static String normalizeMode(String value) {
        return value != null && value.trim().equalsIgnoreCase("health") ? "health" : "damage";
    }

    /**
     * Whole numbers print without a decimal part, so 25.0 gives "25". Other values are rounded to
     * three places in the root locale, so the decimal mark is always a dot, and then trailing
     * zeros and a bare dot are stripped. For example 2.5 gives "2.500" then "2.5", and 2.0004
     * gives "2.000" then "2".
     */
    private static String format(double value) {
        if (value == Math.rint(value)) {
            return Long.toString(Math.round(value));
        }
        return String.format(Locale.ROOT, "%.3f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }
}
