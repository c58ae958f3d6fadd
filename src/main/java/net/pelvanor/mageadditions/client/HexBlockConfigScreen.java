/*
 * Edits the Hex Block module settings. The enabled flag and target mode are held in fields and
 * flipped by two buttons, while radius and spell limit are typed into digit-filtered boxes.
 * Pressing save parses and range-checks both numbers, passes all four values to HexConfig.save,
 * and reports success or failure in status without leaving the screen. All inputs and the save
 * button are disabled on a remote server, and Back returns to the parent.
 */
package net.pelvanor.mageadditions.client;

import net.pelvanor.mageadditions.server.hex.HexConfig;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** In-game settings screen for the Hex Block module. */
public final class HexBlockConfigScreen extends Screen {
    private final Screen parent;
    /**
     * Pending values changed by the buttons. Nothing reaches HexConfig until save.
     */
    private boolean enabled;
    private HexConfig.TargetMode mode;
    private EditBox radiusBox;
    private EditBox slotsBox;
    private Button enabledButton;
    private Button modeButton;
    private Component status = Component.empty();
    private boolean readOnly;

    public HexBlockConfigScreen(Screen parent) {
        super(Component.literal("Hex Block Settings"));
        this.parent = parent;
        this.enabled = HexConfig.enabled();
        this.mode = HexConfig.targetMode();
    }

    @Override
    protected void init() {
        // Settings are display-only while connected to a remote server.
        readOnly = minecraft != null && minecraft.getConnection() != null
                && !minecraft.hasSingleplayerServer();
        // Reloaded from HexConfig every time init runs, resizes included, which replaces any
        // unsaved button changes and the values set in the constructor.
        enabled = HexConfig.enabled();
        mode = HexConfig.targetMode();
        int panelWidth = Math.min(280, Math.max(200, width - 40));
        int left = width / 2 - panelWidth / 2;
        // The panel is centred vertically but never starts above 38, which leaves room for the
        // title at top - 23. A 240 high window gives 120 - 93 = 27, which is raised to 38.
        int top = Math.max(38, height / 2 - 93);

        enabledButton = addRenderableWidget(Button.builder(enabledLabel(), button -> {
            enabled = !enabled;
            enabledButton.setMessage(enabledLabel());
        }).bounds(left, top, panelWidth, 20).build());

        modeButton = addRenderableWidget(Button.builder(modeLabel(), button -> {
            // Any mode other than EVERYONE switches to EVERYONE, so the button cycles between just
            // these two.
            mode = mode == HexConfig.TargetMode.EVERYONE
                    ? HexConfig.TargetMode.ENEMIES_ONLY : HexConfig.TargetMode.EVERYONE;
            modeButton.setMessage(modeLabel());
        }).bounds(left, top + 25, panelWidth, 20).build());

        radiusBox = new EditBox(font, left + 100, top + 53, panelWidth - 100, 20,
                Component.literal("Radius (blocks)"));
        radiusBox.setValue(Integer.toString(HexConfig.radius()));
        // Allows an empty box or at most two digits, so typed values range from 0 to 99. save
        // enforces the 1..64 limit, and an empty box fails parseInt there.
        radiusBox.setFilter(v -> v.isEmpty() || v.matches("[0-9]{1,2}"));
        addRenderableWidget(radiusBox);

        slotsBox = new EditBox(font, left + 100, top + 80, panelWidth - 100, 20,
                Component.literal("Max spells"));
        slotsBox.setValue(Integer.toString(HexConfig.maxSpells()));
        // Uses the same two-digit filter; save checks the 1..10 limit.
        slotsBox.setFilter(v -> v.isEmpty() || v.matches("[0-9]{1,2}"));
        addRenderableWidget(slotsBox);

        Button save = addRenderableWidget(Button.builder(Component.literal("Save Hex Settings"),
                button -> save()).bounds(left, top + 112, panelWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
                .bounds(left, height - 30, panelWidth, 20).build());
        enabledButton.active = !readOnly;
        modeButton.active = !readOnly;
        radiusBox.active = !readOnly;
        slotsBox.active = !readOnly;
        save.active = !readOnly;
    }

    private Component enabledLabel() {
        return Component.literal("Hex Block: " + (enabled ? "ENABLED" : "DISABLED"))
                .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    private Component modeLabel() {
        return Component.literal("Targets: " + (mode == HexConfig.TargetMode.EVERYONE
                ? "Everyone" : "Enemies Only"));
    }

    private void save() {
        int radius;
        int slots;
        try {
            // Empty text passes the filter but throws here, which gives the valid-radius message.
            radius = Integer.parseInt(radiusBox.getValue());
            slots = Integer.parseInt(slotsBox.getValue());
        } catch (NumberFormatException e) {
            status = Component.literal("Enter a valid radius and spell limit.")
                    .withStyle(ChatFormatting.RED);
            return;
        }
        // Ranges are inclusive: radius 1..64 and spells 1..10. A radius of 70, for example, passes
        // the filter and the parse but is rejected here.
        if (radius < 1 || radius > 64 || slots < 1 || slots > 10) {
            status = Component.literal("Radius: 1-64 blocks; spells: 1-10.")
                    .withStyle(ChatFormatting.RED);
            return;
        }
        // The screen stays open after either outcome, and the result goes to status for render to
        // show.
        if (HexConfig.save(enabled, radius, slots, mode)) {
            status = Component.literal("Hex settings saved and applied.")
                    .withStyle(ChatFormatting.GREEN);
        } else {
            status = Component.literal("Failed to save Hex settings.")
                    .withStyle(ChatFormatting.RED);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        // Recomputes init's layout so the captions line up with their boxes, 6 pixels below each
        // box's top (top + 59 against top + 53).
        int panelWidth = Math.min(280, Math.max(200, width - 40));
        int left = width / 2 - panelWidth / 2;
        int top = Math.max(38, height / 2 - 93);
        graphics.drawCenteredString(font, title, width / 2, top - 23, 0xFFFFFF);
        graphics.drawString(font, "Radius", left, top + 59, 0xCCCCCC);
        graphics.drawString(font, "Spell slots", left, top + 86, 0xCCCCCC);
        // The two help lines are drawn only on windows 250 or more pixels high.
        if (height >= 250) {
            graphics.drawCenteredString(font, "Enemies Only exempts the owner and teammates.", width / 2, top + 142, 0xAAAAAA);
            graphics.drawCenteredString(font, "Sacrificed scrolls and destroyed Hex Blocks never drop.", width / 2, top + 154, 0xAAAAAA);
        }
        // The read-only notice replaces status rather than sharing its line.
        if (readOnly) {
            graphics.drawCenteredString(font, "Remote server settings are read-only here.",
                    width / 2, height - 47, 0xFF8888);
        } else if (!status.getString().isEmpty()) {
            graphics.drawCenteredString(font, status, width / 2, height - 47, 0xFFFFFF);
        }
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(parent);
    }
}
