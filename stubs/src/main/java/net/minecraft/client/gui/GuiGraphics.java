// Stand-in for the host (Minecraft): draws a screen into an image; items are blank placeholder squares.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Draws with Java2D into a BufferedImage instead of the game's render pipeline, and records every
 * string drawn; the shadow flag is ignored, where the game draws a drop shadow under the text.
 */
public final class GuiGraphics {
    private final BufferedImage image;
    private Graphics2D graphics;
    /** Tooltips: drawn above everything else in the frame, as the game's z of 400 does. */
    private BufferedImage overlay;
    private final PoseStack pose = new PoseStack();
    /** Every text drawn, in order, for the host to read back. */
    private final List<String> texts = new ArrayList<>();

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.graphics = createGraphics(image);
    }

    private static Graphics2D createGraphics(BufferedImage image) {
        Graphics2D graphics = image.createGraphics();
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        return graphics;
    }

    /** The frame, with its tooltips on top. */
    public BufferedImage image() {
        if (overlay != null) {
            Graphics2D top = image.createGraphics();
            top.drawImage(overlay, 0, 0, null);
            top.dispose();
            overlay = null;
        }
        return image;
    }

    public List<String> texts() { return texts; }

    public PoseStack pose() { return pose; }

    /** A colour whose alpha is 0 draws opaque, as in the game. */
    private static Color color(int argb) {
        return new Color((argb & 0xFF000000) == 0 ? argb | 0xFF000000 : argb, true);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setTransform(pose.last());
        graphics.setColor(color(color));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        graphics.setTransform(pose.last());
        graphics.setColor(color(color));
        graphics.drawString(text, x, y + 8);
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, text.color() != null ? text.color().getColor() : color, true);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFFC6C6C6);
    }

    /** The stack's tooltip lines in a box beside the mouse, above what the frame draws later. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, Minecraft.getInstance().player, TooltipFlag.NORMAL);
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        int x = Math.min(mouseX + 12, image.getWidth() - width - 4);
        int y = Math.max(4, mouseY - 12);
        if (overlay == null) overlay = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D frame = graphics;
        graphics = createGraphics(overlay);
        pose.pushPose();
        pose.last().setToIdentity();
        fill(x - 3, y - 3, x + width + 3, y + lines.size() * 10 + 1, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), x, y + i * 10, 0xFFFFFF);
        pose.popPose();
        graphics.dispose();
        graphics = frame;
    }

    /**
     * Sets a single clip rectangle in unscaled pixels; the game's scissor stack intersects nested
     * regions and disableScissor restores the outer one, while here disableScissor simply removes
     * the clip.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        graphics.setTransform(new java.awt.geom.AffineTransform());
        graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        graphics.setTransform(new java.awt.geom.AffineTransform());
        graphics.setClip(null);
    }
}
