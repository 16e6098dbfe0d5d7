// Stand-in for the host (Minecraft): reading and changing a stack's enchantments.
package net.minecraft.world.item.enchantment;

import java.util.Collection;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    /**
     * This stub always uses the enchantments component, here and in updateEnchantments, while the
     * game reads and writes the stored-enchantments component on an enchanted book.
     */
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> updater) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getEnchantmentsForCrafting(stack));
        updater.accept(mutable);
        ItemEnchantments result = mutable.toImmutable();
        stack.set(DataComponents.ENCHANTMENTS, result);
        return result;
    }

    /** Compatible unless the same one is present or either's exclusive set holds the other. */
    public static boolean isEnchantmentCompatible(Collection<Holder<Enchantment>> existing, Holder<Enchantment> candidate) {
        for (Holder<Enchantment> other : existing) {
            if (other.equals(candidate)
                    || other.value().exclusiveSet().contains(id(candidate))
                    || candidate.value().exclusiveSet().contains(id(other))) {
                return false;
            }
        }
        return true;
    }

    private static net.minecraft.resources.ResourceLocation id(Holder<Enchantment> holder) {
        return ((Holder.Reference<Enchantment>) holder).key().location();
    }

    private EnchantmentHelper() {}
}
