// Stand-in for the host (NeoForge): posted on the mod bus to fill a creative tab.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public final class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    /**
     * Ignores visibility, which NeoForge uses to choose parent tab, search tab or both.
     */
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) { entries.add(stack); }

    public List<ItemStack> entries() { return entries; }
}
