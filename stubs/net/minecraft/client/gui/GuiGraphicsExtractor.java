// Stand-in for the host game (Minecraft): collects what a screen draws (rectangles and texts, clipped
// to the scissor), keeps it for tests and can paint it into a PNG.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

public class GuiGraphicsExtractor {
    /** A filled rectangle, or a text when text is not null; clip is the scissor box or null. */
    public record Drawn(int x1, int y1, int x2, int y2, int color, String text, int[] clip) {
    }

    private final List<Drawn> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, null, scissors.peek()));
    }

    public void text(Font font, String text, int x, int y, int color) {
        drawn.add(new Drawn(x, y, x + font.width(text), y + font.lineHeight, color, text, scissors.peek()));
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) { scissors.push(new int[] { x1, y1, x2, y2 }); }

    public void disableScissor() { scissors.pop(); }

    public List<Drawn> drawn() { return drawn; }

    /** The texts drawn, in order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Drawn d : drawn) if (d.text() != null) texts.add(d.text());
        return texts;
    }

    /** Paints what was drawn onto a width x height picture at 2x scale. */
    public void writePng(Path file, int width, int height) throws IOException {
        int scale = 2;
        BufferedImage image = new BufferedImage(width * scale, height * scale, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF303030, true));
        g.fillRect(0, 0, width * scale, height * scale);
        g.scale(scale, scale);
        for (Drawn d : drawn) {
            g.setClip(d.clip() == null ? null : new java.awt.Rectangle(d.clip()[0], d.clip()[1], d.clip()[2] - d.clip()[0], d.clip()[3] - d.clip()[1]));
            g.setColor(new Color(d.color(), true));
            if (d.text() == null) {
                g.fillRect(d.x1(), d.y1(), d.x2() - d.x1(), d.y2() - d.y1());
            } else {
                g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
                g.drawString(d.text().replaceAll("§.", ""), d.x1(), d.y2() - 1);
            }
        }
        g.dispose();
        ImageIO.write(image, "png", file.toFile());
    }
}
