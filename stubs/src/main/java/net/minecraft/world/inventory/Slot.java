// Stand-in for the host (Minecraft): a slot of a container screen.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    /**
     * Container slot only; Minecraft's Slot also keeps a separate menu index.
     */
    private final int index;
    public final int x;
    public final int y;

    public Slot(Container container, int index, int x, int y) {
        this.container = container;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() { return index; }

    public ItemStack getItem() { return container.getItem(index); }
}
