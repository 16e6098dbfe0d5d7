// Stand-in for the host (Minecraft): the player's inventory screen: three rows of main slots, then the hotbar.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;

public class InventoryScreen extends AbstractContainerScreen<Inventory> {
    public InventoryScreen(Player player) {
        super(player.getInventory(), Component.literal("Inventory"));
    }

    @Override
    protected void init() {
        slots.clear();
        int left = width / 2 - 80;
        int top = height / 2 - 40;
        for (int i = 0; i < menu.getContainerSize(); i++) {
            int row = i < 9 ? 3 : i / 9 - 1;
            slots.add(new Slot(menu, i, left + (i % 9) * 18, top + row * 18 + (i < 9 ? 4 : 0)));
        }
    }
}
