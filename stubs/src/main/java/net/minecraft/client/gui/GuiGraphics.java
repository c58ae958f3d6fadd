// Stand-in for Minecraft's GuiGraphics (stubs/): draws fills and plain java.awt text into a BufferedImage, listing the text.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final Graphics2D g;
    /** Every line of text drawn, in order: what a player reads on the screen. */
    public final java.util.List<String> texts = new java.util.ArrayList<>();
    public GuiGraphics(BufferedImage image) { g = image.createGraphics(); }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }
    public int drawString(Font font, String text, int x, int y, int color) { return text(font, text, x, y, color, true); }
    /**
     * Draws only the plain string, dropping the component's styles and colours, which Minecraft's
     * renderer keeps.
     */
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }
    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            // A word wider than the width stays whole on its line, whereas Minecraft's splitter
            // breaks such a word.
            if (line.length() > 0 && font.width(line + " " + word) > width) {
                text(font, line.toString(), x, y, color, false);
                y += font.lineHeight;
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        if (line.length() > 0) text(font, line.toString(), x, y, color, false);
    }

    private int text(Font font, String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        texts.add(text);
        g.setFont(font.awt);
        if (shadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            g.drawString(text, x + 1, y + 8);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + 7);
        return x + font.width(text) + (shadow ? 1 : 0);
    }
}
