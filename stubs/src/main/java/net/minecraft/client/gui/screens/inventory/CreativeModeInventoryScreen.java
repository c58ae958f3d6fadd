// Stand-in for Minecraft's creative inventory (stubs/): tab contents and search results in an item list.
package net.minecraft.client.gui.screens.inventory;

import java.util.Collection;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.SessionSearchTrees;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.CreativeModeTabSearchRegistry;

public class CreativeModeInventoryScreen extends Screen {
    private static CreativeModeTab selectedTab;
    private final ItemPickerMenu menu = new ItemPickerMenu();
    private final LocalPlayer player;
    private EditBox searchBox;

    public CreativeModeInventoryScreen(LocalPlayer player) {
        super(Component.empty());
        this.player = player;
    }
    public ItemPickerMenu getMenu() { return menu; }
    @Override protected void init() {
        searchBox = addRenderableWidget(new EditBox(font, width / 2 - 40, 6, 80, 12, Component.empty()));
        selectTab(selectedTab == null ? CreativeModeTabs.searchTab() : selectedTab);
    }
    public void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        if (tab == CreativeModeTabs.searchTab()) refreshSearchResults();
        else refreshCurrentTabContents(tab.getDisplayItems());
    }
    private void refreshSearchResults() {
        menu.items.clear();
        String query = searchBox.getValue().toLowerCase(Locale.ROOT);
        ClientPacketListener connection = minecraft.getConnection();
        SessionSearchTrees.Key key = CreativeModeTabSearchRegistry.getNameSearchKey(selectedTab);
        if (query.isEmpty() || connection == null || key == null) menu.items.addAll(selectedTab.getDisplayItems());
        else menu.items.addAll(connection.searchTrees().search(key, query));
        menu.scrollTo(0.0F);
    }
    private void refreshCurrentTabContents(Collection<ItemStack> items) {
        menu.items.clear();
        menu.items.addAll(items);
        menu.scrollTo(0.0F);
    }
    public void containerTick() {
        boolean op = player.canUseGameMasterBlocks() && minecraft.options.operatorItemsTab().get();
        if (CreativeModeTabs.tryRebuildTabContents(player.connection.enabledFeatures(), op, player.level().registryAccess())) selectTab(selectedTab);
    }
    /**
     * Only typed characters refresh the results: there is no keyPressed override, so backspace
     * leaves them stale, while Minecraft's screen refreshes after any key that changes the search.
     */
    @Override public boolean charTyped(char c, int modifiers) {
        if (selectedTab != CreativeModeTabs.searchTab()) return false;
        searchBox.setFocused(true);
        String before = searchBox.getValue();
        if (!searchBox.charTyped(c, modifiers)) return false;
        if (!before.equals(searchBox.getValue())) refreshSearchResults();
        return true;
    }
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        int y = 24;
        // Lists item names as lines of text, where Minecraft's screen draws item icons in a
        // nine-wide grid of slots.
        for (int i = menu.firstRow * 9; i < menu.items.size() && y + font.lineHeight <= height; i++, y += font.lineHeight + 1)
            graphics.drawString(font, menu.items.get(i).getHoverName(), 8, y, 0xFFFFFF);
    }

    public static class ItemPickerMenu {
        public final NonNullList<ItemStack> items = NonNullList.create();
        private int firstRow;
        public void scrollTo(float position) { firstRow = Math.max(0, (int) (position * ((items.size() + 8) / 9 - 5) + 0.5F)); }
    }
}
