/*
 * Shows one toggle button per loot-table category in CATEGORIES and saves each change immediately
 * through CastTimeOverrides, with no separate save step. Each click reads the current settings,
 * flips that category and saves. On success it relabels the button and reminds the player to run
 * /reload. The toggles are disabled when connected to a remote server.
 */
package net.pelvanor.mageadditions.client;

import net.pelvanor.mageadditions.config.CastTimeOverrides;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class LootTablesConfigScreen extends Screen {
    /**
     * Each row is {settings key, button label}. The key is what isOn and withToggle receive.
     */
    private static final String[][] CATEGORIES = {
            {"mage", "Mage mob drops"}, {"chests", "Magic treasure & tower supplies"},
            {"bookshelves", "Bookshelf loot & wisewood drops"}, {"ink", "Great ink rarity table"},
            {"curios", "Basic curios selection"}, {"cleanup", "Remove copper & make potions splash"}
    };

    private final Screen parent;
    private Component status = Component.empty();

    public LootTablesConfigScreen(Screen parent) {
        super(Component.literal("Iron's Loot Table Changes"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        CastTimeOverrides.LootSettings settings = CastTimeOverrides.lootSettings();
        // This local panel width hides the screen's width field, so the screen size is read
        // through this.width below.
        int width = Math.min(310, this.width - 30);
        int left = this.width / 2 - width / 2;
        boolean readOnlyRemote = minecraft != null && minecraft.getConnection() != null
                && !minecraft.hasSingleplayerServer();
        int y = 47;
        for (String[] category : CATEGORIES) {
            String key = category[0];
            String label = category[1];
            boolean on = settings.isOn(key);
            Button button = Button.builder(label(label, on), b -> {
                // Reads fresh settings on every click instead of the settings captured in init.
                // Each toggle therefore builds on the latest saved state, including changes made
                // through the other buttons.
                CastTimeOverrides.LootSettings next = CastTimeOverrides.lootSettings()
                        .withToggle(key, !CastTimeOverrides.lootSettings().isOn(key));
                CastTimeOverrides.ReloadResult result = CastTimeOverrides.saveLootSettings(next);
                if (result.success()) {
                    // The label changes only after a successful save, so on failure the button
                    // keeps showing the stored state.
                    b.setMessage(label(label, next.isOn(key)));
                    status = Component.literal("Saved. Run /reload for loot table changes.")
                            .withStyle(ChatFormatting.GREEN);
                } else {
                    status = Component.literal("Could not save: " + result.error())
                            .withStyle(ChatFormatting.RED);
                }
            }).bounds(left, y, width, 21).build();
            button.active = !readOnlyRemote;
            addRenderableWidget(button);
            // Rows are 26 apart, so the six categories end at y = 47 + 6 × 26 = 203. Back then
            // lands at 211 or height - 32, whichever is larger.
            y += 26;
        }
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .bounds(left, Math.max(y + 8, height - 32), width, 21).build());
    }

    private static Component label(String name, boolean on) {
        return Component.literal(name + ": " + (on ? "ON" : "OFF"))
                .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
        // status starts empty, so nothing is drawn here until the first click.
        graphics.drawCenteredString(font, status, width / 2, height - 50, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(parent);
    }
}
