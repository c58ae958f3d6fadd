/*
 * Edits the Frostwave rework settings. init loads the config, normalizes cast_mode to "look" or
 * "self", and builds five toggle buttons and three number boxes in two columns. The toggles change
 * the loaded config immediately through addToggle. The friction, steering and duration boxes are
 * parsed and range-checked only in save, which hands the config to MageAdditionsConfigEditor and
 * returns to the parent on success. Failures leave the screen open with a red status line, and on
 * a remote server every input and Save are disabled.
 */
package net.pelvanor.mageadditions.client;

import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.pelvanor.mageadditions.config.FrostwaveConfig;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Editor screen for the Frostwave rework settings. */
public final class FrostwaveEditorScreen extends Screen {
    private final Screen parent;
    private FrostwaveConfig config;
    /**
     * Must be set before any addToggle or addNumberBox call in init, because both read it to
     * disable their widget.
     */
    private boolean readOnlyRemoteServer;
    private Component status = Component.empty();

    /**
     * Kept as fields so save can read their text back. The toggles need no field because each
     * writes to config inside its own click handler.
     */
    private EditBox frictionBox;
    private EditBox steeringBox;
    private EditBox airTicksBox;

    public FrostwaveEditorScreen(Screen parent) {
        super(Component.literal("Frostwave Rework Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        readOnlyRemoteServer = minecraft != null && minecraft.getConnection() != null
                && !minecraft.hasSingleplayerServer();
        // Loaded before the toggles are built, because each toggle's label supplier reads config
        // right away.
        config = MageAdditionsConfigEditor.readFrostwave();
        // Matches case-insensitively, so "LOOK" becomes "look" and null or any other text becomes
        // "self".
        config.cast_mode = "look".equalsIgnoreCase(config.cast_mode) ? "look" : "self";

        // Total width is clamped to 250..480 and split into two columns with a 10 pixel gap. A 600
        // wide window gives totalWidth 480, columnWidth 235, leftX 60 and rightX 305.
        int totalWidth = Math.min(480, Math.max(250, width - 30));
        int columnWidth = (totalWidth - 10) / 2;
        int leftX = (width - totalWidth) / 2;
        int rightX = leftX + columnWidth + 10;
        int y = 65;

        addToggle(leftX, y, columnWidth, () -> config.enabled = !config.enabled,
                () -> "Rework: " + (config.enabled ? "ON" : "OFF"));
        addToggle(leftX, y + 28, columnWidth, () -> config.cast_mode = "look".equals(config.cast_mode)
                        ? "self" : "look",
                () -> "Centre: " + ("look".equals(config.cast_mode) ? "Where You Look" : "Self"));
        addToggle(leftX, y + 56, columnWidth, () -> config.caster_immune = !config.caster_immune,
                () -> "Caster friction immunity: " + onOff(config.caster_immune));
        addToggle(leftX, y + 84, columnWidth, () -> config.boat_protection = !config.boat_protection,
                () -> "Boat protection: " + onOff(config.boat_protection));

        addToggle(rightX, y, columnWidth, () -> config.reduce_air_steering = !config.reduce_air_steering,
                () -> "Reduce air steering: " + onOff(config.reduce_air_steering));
        // Boxes start 40 below the first toggle and sit 50 apart (105, 155, 205). This leaves room
        // for the captions that render draws 11 pixels above each box, at 94, 144 and 194.
        frictionBox = addNumberBox(rightX, y + 40, columnWidth, "Ice friction (0.98 to 1.09)",
                Float.toString(config.ice_friction));
        steeringBox = addNumberBox(rightX, y + 90, columnWidth, "Air steering (0.05 to 1.0)",
                Float.toString(config.air_steering_strength));
        airTicksBox = addNumberBox(rightX, y + 140, columnWidth, "Air penalty duration (ticks)",
                Integer.toString(config.air_steering_ticks));

        Button save = addRenderableWidget(Button.builder(Component.literal("Save"), b -> save())
                .bounds(leftX, height - 34, columnWidth, 22).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(rightX, height - 34, columnWidth, 22).build());
        // Cancel is left active so a read-only screen can still be closed.
        save.active = !readOnlyRemoteServer;
    }

    private static String onOff(boolean value) {
        return value ? "ON" : "OFF";
    }

    /**
     * Builds the button with the current label text. After each click it runs change and then
     * re-evaluates label, so the text shows config after the change.
     */
    private void addToggle(int x, int y, int width, Runnable change, LabelText label) {
        Button button = addRenderableWidget(Button.builder(Component.literal(label.get()),
                        b -> {
                            change.run();
                            b.setMessage(Component.literal(label.get()));
                        }).bounds(x, y, width, 20).build());
        button.active = !readOnlyRemoteServer;
    }

    /**
     * The hint goes only into the widget's message. The visible caption is drawn separately in
     * render.
     */
    private EditBox addNumberBox(int x, int y, int width, String hint, String value) {
        EditBox box = addRenderableWidget(new EditBox(font, x, y, width, 20, Component.literal(hint)));
        box.setValue(value);
        box.setMaxLength(24);
        box.active = !readOnlyRemoteServer;
        return box;
    }

    /**
     * All three values are parsed and checked before any of them is written to config, so an
     * invalid entry leaves the loaded values untouched. The single catch covers both unparseable
     * text and out-of-range values.
     */
    private void save() {
        try {
            float friction = Float.parseFloat(frictionBox.getValue().trim());
            float steering = Float.parseFloat(steeringBox.getValue().trim());
            int ticks = Integer.parseInt(airTicksBox.getValue().trim());
            // Ranges are inclusive: friction 0.98..1.09, steering 0.05..1.0, ticks 0..30. isFinite
            // rejects the "NaN" and "Infinity" strings that parseFloat accepts. A friction of 1.1,
            // for example, fails and shows the generic range message.
            if (!Float.isFinite(friction) || friction < 0.98F || friction > 1.09F
                    || !Float.isFinite(steering) || steering < 0.05F || steering > 1.0F
                    || ticks < 0 || ticks > 30) {
                throw new NumberFormatException();
            }
            config.ice_friction = friction;
            config.air_steering_strength = steering;
            config.air_steering_ticks = ticks;
        } catch (NumberFormatException invalid) {
            status = Component.literal("Invalid value. Check friction, steering and duration ranges.")
                    .withStyle(ChatFormatting.RED);
            return;
        }
        // On failure the result's error, or a fallback when it has none, replaces status and the
        // form stays open.
        CastTimeOverrides.ReloadResult result = MageAdditionsConfigEditor.saveFrostwave(config);
        if (!result.success()) {
            status = Component.literal(result.error() == null ? "Could not save Frostwave settings"
                    : result.error()).withStyle(ChatFormatting.RED);
            return;
        }
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 17, 0xFFFFFF);
        graphics.drawCenteredString(font, Component.literal(
                "Ice slows gently; the caster keeps normal traction, victims resist steering."),
                width / 2, 34, 0xAABBCD);

        int totalWidth = Math.min(480, Math.max(250, width - 30));
        int columnWidth = (totalWidth - 10) / 2;
        int rightX = (width - totalWidth) / 2 + columnWidth + 10;
        graphics.drawString(font, "Ice friction (0.98 - 1.09)", rightX, 94, 0xBBBBBB);
        graphics.drawString(font, "Air steering strength (0.05 - 1)", rightX, 144, 0xBBBBBB);
        graphics.drawString(font, "Air penalty (0 - 30 ticks)", rightX, 194, 0xBBBBBB);

        // Module-off takes precedence over the read-only notice. status shows only when neither is
        // drawn, and all three use the same line.
        if (!CastTimeOverrides.spellReworksEnabled()) {
            graphics.drawCenteredString(font, Component.literal("Spell Reworks module is OFF.")
                    .withStyle(ChatFormatting.YELLOW), width / 2, height - 55, 0xFFFFFF);
        } else if (readOnlyRemoteServer) {
            graphics.drawCenteredString(font, Component.literal("Remote server: settings are read-only.")
                    .withStyle(ChatFormatting.RED), width / 2, height - 55, 0xFFFFFF);
        } else if (!status.getString().isEmpty()) {
            graphics.drawCenteredString(font, status, width / 2, height - 55, 0xFFFFFF);
        }
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(parent);
    }

    /**
     * Supplies the toggle label text. It is called once when the button is built and again after
     * every click.
     */
    private interface LabelText { String get(); }
}
