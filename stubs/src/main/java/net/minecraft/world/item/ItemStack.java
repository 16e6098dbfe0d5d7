// Stand-in for the host (Minecraft): a count of an item with data components over the item's defaults.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    /** Id, count, damage, enchantments and custom data of each stack. */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> LIST_STREAM_CODEC = StreamCodec.of(
            ItemStack::encodeList, ItemStack::decodeList);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = new HashMap<>(this.item == null ? Map.of() : this.item.components());
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int amount) { count += amount; }

    public void shrink(int amount) { count -= amount; }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.isInTag(tag, getItem()); }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    /** A null value removes the component. Returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE) && !has(DataComponents.UNBREAKABLE);
    }

    public int getDamageValue() { return getOrDefault(DataComponents.DAMAGE, 0); }

    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }

    public boolean isEnchanted() { return !EnchantmentHelper.getEnchantmentsForCrafting(this).isEmpty(); }

    /** An enchanted stack is one step rarer: common and uncommon become rare, rare becomes epic. */
    public Rarity getRarity() {
        Rarity rarity = getOrDefault(DataComponents.RARITY, Rarity.COMMON);
        if (!isEnchanted()) return rarity;
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE, EPIC -> Rarity.EPIC;
        };
    }

    /** Keeps the higher of the present and the given level. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        EnchantmentHelper.updateEnchantments(this, mutable -> mutable.upgrade(enchantment, level));
    }

    public boolean supportsEnchantment(Holder<Enchantment> enchantment) { return enchantment.value().isSupportedItem(this); }

    /**
     * Only the stack's attribute modifier component is read here; Minecraft's ItemStack also
     * passes along the modifiers that its enchantments grant for the slot.
     */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (ItemAttributeModifiers.Entry entry : getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
            if (entry.slot().test(slot)) action.accept(entry.attribute(), entry.modifier());
        }
    }

    /**
     * Always the translated item name in this stub, whereas Minecraft's stack prefers a custom
     * name or item name component when one is set.
     */
    public Component getHoverName() { return Component.translatable(getItem().getDescriptionId()); }

    /** The name, the item's own lines, then whatever ItemTooltipEvent listeners add. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Minecraft's stack also adds enchantment, attribute modifier and other component lines,
        // and with advanced tooltips durability and the item id; none of these appear here.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    /**
     * Two empty stacks with different components give false here, e.g. a zero-count sword against
     * EMPTY, while Minecraft's check treats any two empty stacks as the same.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    /**
     * Minecraft's list codec writes each stack's whole component patch, so in this stub any other
     * component, such as a custom name or rarity, does not survive a round trip.
     */
    private static void encodeList(RegistryFriendlyByteBuf buf, List<ItemStack> stacks) {
        buf.writeVarInt(stacks.size());
        for (ItemStack stack : stacks) {
            ResourceLocation.STREAM_CODEC.encode(buf, BuiltInRegistries.ITEM.getKey(stack.getItem()));
            buf.writeVarInt(stack.getCount());
            buf.writeVarInt(stack.getDamageValue());
            ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
            buf.writeVarInt(enchantments.size());
            for (var entry : enchantments.entrySet()) {
                ResourceLocation.STREAM_CODEC.encode(buf, ((Holder.Reference<Enchantment>) entry.getKey()).key().location());
                buf.writeVarInt(entry.getIntValue());
            }
            var custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().entries();
            buf.writeVarInt(custom.size());
            custom.forEach((key, value) -> {
                buf.writeUtf(key);
                if (value instanceof String s) {
                    buf.writeByte(0);
                    buf.writeUtf(s);
                } else if (value instanceof Byte b) {
                    buf.writeByte(1);
                    buf.writeByte(b);
                } else {
                    buf.writeByte(2);
                    buf.writeDouble((Double) value);
                }
            });
        }
    }

    private static List<ItemStack> decodeList(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<ItemStack> stacks = new ArrayList<>();
        var enchantmentRegistry = buf.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        for (int i = 0; i < size; i++) {
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.STREAM_CODEC.decode(buf)), buf.readVarInt());
            int damage = buf.readVarInt();
            if (stack.has(DataComponents.DAMAGE)) stack.setDamageValue(damage);
            int enchantments = buf.readVarInt();
            for (int e = 0; e < enchantments; e++) {
                var key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.STREAM_CODEC.decode(buf));
                stack.enchant(enchantmentRegistry.getHolderOrThrow(key), buf.readVarInt());
            }
            int entries = buf.readVarInt();
            if (entries > 0) {
                CompoundTag tag = new CompoundTag();
                for (int e = 0; e < entries; e++) {
                    String key = buf.readUtf();
                    switch (buf.readByte()) {
                        case 0 -> tag.putString(key, buf.readUtf());
                        case 1 -> tag.putByte(key, buf.readByte());
                        case 2 -> tag.putDouble(key, buf.readDouble());
                        default -> throw new IllegalArgumentException("Bad custom data entry " + key);
                    }
                }
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            }
            stacks.add(stack);
        }
        return stacks;
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
