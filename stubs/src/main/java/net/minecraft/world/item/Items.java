// Stand-in for the host (Minecraft): the vanilla items of VANILLA.md, registered when this class loads.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CakeBlock;

public final class Items {
    private static final Registry<ArmorMaterial> ARMOR_MATERIALS = BuiltInRegistries.add(
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("armor_material")), null));
    private static final Holder<ArmorMaterial> LEATHER = material("leather", 1, 3, 2, 1, 0, 0);
    private static final Holder<ArmorMaterial> IRON_MATERIAL = material("iron", 2, 6, 5, 2, 0, 0);
    private static final Holder<ArmorMaterial> DIAMOND_MATERIAL = material("diamond", 3, 8, 6, 3, 2, 0);
    private static final Holder<ArmorMaterial> NETHERITE = material("netherite", 3, 8, 6, 3, 3, 0.1F);
    private static final Holder<ArmorMaterial> TURTLE = material("turtle", 2, 0, 0, 0, 0, 0);

    public static final Item AIR = register("air", new Item.Properties(), Item::new);
    public static final Item WOODEN_SWORD = weapon("wooden_sword", SwordItem::new, 4, 1.6, 59);
    public static final Item STONE_SWORD = weapon("stone_sword", SwordItem::new, 5, 1.6, 131);
    public static final Item GOLDEN_SWORD = weapon("golden_sword", SwordItem::new, 4, 1.6, 32);
    public static final Item IRON_SWORD = weapon("iron_sword", SwordItem::new, 6, 1.6, 250);
    public static final Item DIAMOND_SWORD = weapon("diamond_sword", SwordItem::new, 7, 1.6, 1561);
    /**
     * Minecraft's netherite gear, scrap and ingot also carry the fire-resistant component, which
     * none of these items get here.
     */
    public static final Item NETHERITE_SWORD = weapon("netherite_sword", SwordItem::new, 8, 1.6, 2031);
    public static final Item IRON_AXE = weapon("iron_axe", AxeItem::new, 9, 0.9, 250);
    public static final Item DIAMOND_AXE = weapon("diamond_axe", AxeItem::new, 9, 1.0, 1561);
    public static final Item NETHERITE_AXE = weapon("netherite_axe", AxeItem::new, 10, 1.0, 2031);
    public static final Item BOW = register("bow", new Item.Properties().durability(384), BowItem::new);
    public static final Item CROSSBOW = register("crossbow", new Item.Properties().durability(465), CrossbowItem::new);
    public static final Item TRIDENT = register("trident", weaponProperties(9, 1.1, 250).rarity(Rarity.RARE), TridentItem::new);
    public static final Item MACE = register("mace", weaponProperties(6, 0.6, 500).rarity(Rarity.EPIC), MaceItem::new);
    public static final Item IRON_PICKAXE = weapon("iron_pickaxe", PickaxeItem::new, 4, 1.2, 250);
    public static final Item IRON_SHOVEL = weapon("iron_shovel", ShovelItem::new, 4.5, 1.0, 250);
    public static final Item IRON_HOE = weapon("iron_hoe", HoeItem::new, 1, 3.0, 250);
    public static final Item SHEARS = register("shears", new Item.Properties().durability(238), ShearsItem::new);
    public static final Item FISHING_ROD = register("fishing_rod", new Item.Properties().durability(64), FishingRodItem::new);
    public static final Item LEATHER_HELMET = armor("leather_helmet", LEATHER, ArmorItem.Type.HELMET, 55);
    public static final Item LEATHER_CHESTPLATE = armor("leather_chestplate", LEATHER, ArmorItem.Type.CHESTPLATE, 80);
    public static final Item LEATHER_LEGGINGS = armor("leather_leggings", LEATHER, ArmorItem.Type.LEGGINGS, 75);
    public static final Item LEATHER_BOOTS = armor("leather_boots", LEATHER, ArmorItem.Type.BOOTS, 65);
    public static final Item IRON_HELMET = armor("iron_helmet", IRON_MATERIAL, ArmorItem.Type.HELMET, 165);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", IRON_MATERIAL, ArmorItem.Type.CHESTPLATE, 240);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", IRON_MATERIAL, ArmorItem.Type.LEGGINGS, 225);
    public static final Item IRON_BOOTS = armor("iron_boots", IRON_MATERIAL, ArmorItem.Type.BOOTS, 195);
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", DIAMOND_MATERIAL, ArmorItem.Type.HELMET, 363);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", DIAMOND_MATERIAL, ArmorItem.Type.CHESTPLATE, 528);
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", DIAMOND_MATERIAL, ArmorItem.Type.LEGGINGS, 495);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", DIAMOND_MATERIAL, ArmorItem.Type.BOOTS, 429);
    public static final Item NETHERITE_HELMET = armor("netherite_helmet", NETHERITE, ArmorItem.Type.HELMET, 407);
    public static final Item NETHERITE_CHESTPLATE = armor("netherite_chestplate", NETHERITE, ArmorItem.Type.CHESTPLATE, 592);
    public static final Item NETHERITE_LEGGINGS = armor("netherite_leggings", NETHERITE, ArmorItem.Type.LEGGINGS, 555);
    public static final Item NETHERITE_BOOTS = armor("netherite_boots", NETHERITE, ArmorItem.Type.BOOTS, 481);
    public static final Item TURTLE_HELMET = armor("turtle_helmet", TURTLE, ArmorItem.Type.HELMET, 275);
    public static final Item ELYTRA = register("elytra", new Item.Properties().durability(432).rarity(Rarity.EPIC), ElytraItem::new);
    public static final Item ROTTEN_FLESH = food("rotten_flesh", 4, 0.8F, Rarity.COMMON, effect(MobEffects.HUNGER, 0, 600, 0.8F));
    public static final Item BREAD = food("bread", 5, 6.0F, Rarity.COMMON);
    public static final Item APPLE = food("apple", 4, 2.4F, Rarity.COMMON);
    public static final Item COOKED_BEEF = food("cooked_beef", 8, 12.8F, Rarity.COMMON);
    public static final Item PUMPKIN_PIE = food("pumpkin_pie", 8, 4.8F, Rarity.COMMON);
    public static final Item GOLDEN_CARROT = food("golden_carrot", 6, 14.4F, Rarity.COMMON);
    /**
     * Minecraft's golden apples can also be eaten at full hunger; this stub's food data has no
     * such flag.
     */
    public static final Item GOLDEN_APPLE = food("golden_apple", 4, 9.6F, Rarity.RARE,
            effect(MobEffects.REGENERATION, 1, 100, 1.0F), effect(MobEffects.ABSORPTION, 0, 2400, 1.0F));
    public static final Item ENCHANTED_GOLDEN_APPLE = food("enchanted_golden_apple", 4, 9.6F, Rarity.EPIC,
            effect(MobEffects.REGENERATION, 1, 400, 1.0F), effect(MobEffects.DAMAGE_RESISTANCE, 0, 6000, 1.0F),
            effect(MobEffects.FIRE_RESISTANCE, 0, 6000, 1.0F), effect(MobEffects.ABSORPTION, 3, 2400, 1.0F));
    /**
     * Each block item here gets a new block that is in no registry, unlike Minecraft, whose block
     * items hold the registered block.
     */
    public static final Item CAKE = register("cake", new Item.Properties().stacksTo(1), p -> new BlockItem(new CakeBlock(), p));
    public static final Item STONE = register("stone", new Item.Properties(), p -> new BlockItem(new Block(), p));
    public static final Item STICK = register("stick", new Item.Properties(), Item::new);
    public static final Item DIAMOND = register("diamond", new Item.Properties(), Item::new);
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item.Properties(), Item::new);
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item.Properties(), Item::new);
    /**
     * Minecraft's enchanted book also starts with empty stored enchantments and a forced glint;
     * this stub sets neither.
     */
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON), Item::new);
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON), Item::new);

    /**
     * Minecraft's item registration also maps a block item's block back to the item; here a
     * BlockItem only goes into the item registry.
     */
    private static Item register(String id, Item.Properties properties, Function<Item.Properties, Item> factory) {
        Item item = factory.apply(properties);
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), item);
        return item;
    }

    /** Damage and speed as the tooltip shows them; the modifiers add to the player's base 1 and 4. */
    private static Item.Properties weaponProperties(double damage, double speed, int durability) {
        // One id serves both modifiers in this stub; Minecraft gives its base damage and speed
        // modifiers separate ids, and its tools also carry a tool component for mining.
        ResourceLocation base = ResourceLocation.withDefaultNamespace("base_attack");
        return new Item.Properties().durability(durability).attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(base, damage - 1.0D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(base, speed - 4.0D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build());
    }

    private static Item weapon(String id, Function<Item.Properties, Item> factory, double damage, double speed, int durability) {
        return register(id, weaponProperties(damage, speed, durability), factory);
    }

    private static Item armor(String id, Holder<ArmorMaterial> material, ArmorItem.Type type, int durability) {
        return register(id, new Item.Properties().durability(durability), p -> new ArmorItem(material, type, p));
    }

    private static Item food(String id, int nutrition, float saturation, Rarity rarity, FoodProperties.PossibleEffect... effects) {
        return register(id, new Item.Properties().rarity(rarity).food(new FoodProperties(nutrition, saturation, List.of(effects))), Item::new);
    }

    private static FoodProperties.PossibleEffect effect(Holder<MobEffect> effect, int amplifier, int ticks, float probability) {
        return new FoodProperties.PossibleEffect(new MobEffectInstance(effect, ticks, amplifier), probability);
    }

    private static Holder<ArmorMaterial> material(String id, int helmet, int chestplate, int leggings, int boots, float toughness, float knockback) {
        return ARMOR_MATERIALS.register(ResourceLocation.withDefaultNamespace(id), new ArmorMaterial(Map.of(
                ArmorItem.Type.HELMET, helmet, ArmorItem.Type.CHESTPLATE, chestplate,
                ArmorItem.Type.LEGGINGS, leggings, ArmorItem.Type.BOOTS, boots), toughness, knockback));
    }

    private Items() {}
}
