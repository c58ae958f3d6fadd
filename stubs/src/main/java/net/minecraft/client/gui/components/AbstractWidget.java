// Stand-in for Minecraft's AbstractWidget (stubs/): a box on screen with a message, clicks and focus.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    /**
     * Fixed position and size, whereas Minecraft's widgets can be moved and resized with setters.
     */
    protected final int x, y, width, height;
    private Component message;
    private boolean focused;
    public boolean active = true, visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { if (visible) renderWidget(graphics, mouseX, mouseY, partialTick); }
    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
    public int getX() { return x; }
    public int getY() { return y; }
    public void setMessage(Component message) { this.message = message; }
    public Component getMessage() { return message; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    /**
     * Plays no click sound, unlike Minecraft's widget.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active || !visible || button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        onClick(mouseX, mouseY);
        return true;
    }
    public void onClick(double mouseX, double mouseY) {}
    public boolean charTyped(char c, int modifiers) { return false; }
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
}
