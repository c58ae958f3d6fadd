// Stand-in for Minecraft's EditBox (stubs/): a one-line text field taking typed characters at its end.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }
    public void setValue(String text) { if (filter.test(text)) value = text.length() > maxLength ? text.substring(0, maxLength) : text; }
    public String getValue() { return value; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }
    @Override public boolean charTyped(char c, int modifiers) {
        if (!active || !visible || !isFocused() || c < ' ' || c == 127 || c == '\u00a7') return false;
        String next = value + c;
        if (next.length() <= maxLength && filter.test(next)) value = next;
        return true;
    }
    /**
     * Handles only backspace (259), removing the last character, whereas Minecraft's box also
     * moves a cursor, selects, deletes forward and copies or pastes.
     */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible || !isFocused() || keyCode != 259) return false;
        String next = value.isEmpty() ? value : value.substring(0, value.length() - 1);
        if (filter.test(next)) value = next;
        return true;
    }
    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null) graphics.drawString(font, hint, x + 4, textY, 0x808080);
        else graphics.drawString(font, value + (isFocused() ? "_" : ""), x + 4, textY, active ? 0xE0E0E0 : 0x707070);
    }
}
