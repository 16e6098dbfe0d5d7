// Stand-in for the host (Minecraft): an armor piece; its attribute modifiers come from its material.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Using this item only passes here, through Item.use, whereas in Minecraft right-clicking armor
 * swaps it into its equipment slot.
 */
public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties.attributes(modifiers(material.value(), type)));
        this.material = material;
        this.type = type;
    }

    private static ItemAttributeModifiers modifiers(ArmorMaterial material, Type type) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.name);
        var builder = ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(id, material.defense().getOrDefault(type, 0), AttributeModifier.Operation.ADD_VALUE), type.group)
                .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, material.toughness(), AttributeModifier.Operation.ADD_VALUE), type.group);
        if (material.knockbackResistance() != 0.0F) {
            builder.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, material.knockbackResistance(), AttributeModifier.Operation.ADD_VALUE), type.group);
        }
        return builder.build();
    }

    public Type getType() { return type; }

    public int getDefense() { return material.value().defense().getOrDefault(type, 0); }

    public float getToughness() { return material.value().toughness(); }

    public Holder<ArmorMaterial> getMaterial() { return material; }

    public enum Type {
        HELMET("helmet", EquipmentSlotGroup.HEAD),
        CHESTPLATE("chestplate", EquipmentSlotGroup.CHEST),
        LEGGINGS("leggings", EquipmentSlotGroup.LEGS),
        BOOTS("boots", EquipmentSlotGroup.FEET),
        BODY("body", EquipmentSlotGroup.BODY);

        private final String name;
        private final EquipmentSlotGroup group;

        Type(String name, EquipmentSlotGroup group) {
            this.name = name;
            this.group = group;
        }
    }
}
