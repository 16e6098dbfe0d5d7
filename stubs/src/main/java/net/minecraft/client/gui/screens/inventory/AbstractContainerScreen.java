// Stand-in for the host (Minecraft): a screen of item slots, with the slot under the mouse.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

/**
 * Keeps its own slot list rather than the menu's, and draws a fixed grey panel where the game
 * calls the subclass's background and label renderers.
 */
public abstract class AbstractContainerScreen<T> extends Screen {
    protected final T menu;
    public final List<Slot> slots = new ArrayList<>();
    private Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public Slot getSlotUnderMouse() { return hoveredSlot; }

    /** The hovered slot is found anew each frame from the mouse, as the game does. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        hoveredSlot = null;
        for (Slot slot : slots) {
            if (mouseX >= slot.x && mouseX < slot.x + 16 && mouseY >= slot.y && mouseY < slot.y + 16) hoveredSlot = slot;
        }
        renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(width / 2 - 88, height / 2 - 60, width / 2 + 88, height / 2 + 60, 0xFFC6C6C6);
        for (Slot slot : slots) {
            graphics.fill(slot.x - 1, slot.y - 1, slot.x + 17, slot.y + 17, slot == hoveredSlot ? 0xFFFFFFFF : 0xFF373737);
            graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0xFF8B8B8B);
            graphics.renderItem(slot.getItem(), slot.x, slot.y);
        }
        if (hoveredSlot != null && !hoveredSlot.getItem().isEmpty()) graphics.renderTooltip(font, hoveredSlot.getItem(), mouseX, mouseY);
    }
}
