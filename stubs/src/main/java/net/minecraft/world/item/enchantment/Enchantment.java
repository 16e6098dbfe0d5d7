// Stand-in for the host (Minecraft): an enchantment's max level, supported items and exclusive set.
package net.minecraft.world.item.enchantment;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class Enchantment {
    private final int maxLevel;
    private final Predicate<ItemStack> supportedItems;
    private final Set<ResourceLocation> exclusiveSet;

    public Enchantment(int maxLevel, Predicate<ItemStack> supportedItems, Set<ResourceLocation> exclusiveSet) {
        this.maxLevel = maxLevel;
        this.supportedItems = supportedItems;
        this.exclusiveSet = exclusiveSet;
    }

    public int getMaxLevel() { return maxLevel; }

    /**
     * A predicate here; the game tests the item against a holder set.
     */
    public boolean isSupportedItem(ItemStack stack) { return supportedItems.test(stack); }

    public Set<ResourceLocation> exclusiveSet() { return exclusiveSet; }
}
