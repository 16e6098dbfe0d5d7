/*
 * When the inspect key (default X) is pressed over a box item in the player's own inventory while
 * a container screen is open, opens a CatalogScreen for that box's type. The key event is then
 * cancelled so the container screen does not also handle it. It subscribes on the client only, and
 * ClientModEvents registers the same INSPECT mapping.
 */
package com.selbezo.client;

import com.selbezo.BoxItem;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "mc_box", value = Dist.CLIENT)
public final class ClientEvents {
    /**
     * Shared with ClientModEvents, which registers it so the binding can be changed in controls.
     */
    public static final KeyMapping INSPECT = new KeyMapping(
            "key.mc_box.inspect",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_X,
            "key.categories.mc_box"
    );

    private ClientEvents() {
    }

    @SubscribeEvent
    public static void screenKey(ScreenEvent.KeyPressed.Pre event) {
        if (!INSPECT.matches(event.getKeyCode(), event.getScanCode())) {
            return;
        }
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> container)) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }

        Slot slot = container.getSlotUnderMouse();
        // Only slots backed by the player's inventory count, so boxes in chest or other container
        // slots are ignored.
        if (slot == null || slot.container != minecraft.player.getInventory()) {
            return;
        }

        if (slot.getItem().getItem() instanceof BoxItem box) {
            // The open container screen is handed to CatalogScreen along with the box's case type.
            minecraft.setScreen(new CatalogScreen(container, box.type()));
            event.setCanceled(true);
        }
    }
}
