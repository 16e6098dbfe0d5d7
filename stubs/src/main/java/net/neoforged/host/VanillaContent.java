// Stand-in for the host (Minecraft): the vanilla content of VANILLA.md: items, item tags and the enchantment registry.
package net.neoforged.host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class VanillaContent {
    private static RegistryAccess registryAccess;

    /** Registers the vanilla items, attributes and effects, and builds the game's registries with the enchantments. */
    public static synchronized RegistryAccess bootstrap() {
        if (registryAccess == null) {
            // Loading Items registers every vanilla item, with the attributes and effects they use.
            BuiltInRegistries.ITEM.getKey(Items.AIR);
            NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.stream();
            Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>(BuiltInRegistries.REGISTRIES);
            // The enchantments are built in code with item predicates; in the game they form a
            // registry loaded from data packs, where each enchantment names its supported items by
            // tag.
            registries.put(Registries.ENCHANTMENT, enchantments());
            registryAccess = new RegistryAccess(registries);
        }
        return registryAccess;
    }

    /** The vanilla item tags, before the data packs add to them. */
    public static void addItemTags() {
        List<Item> swords = List.of(Items.WOODEN_SWORD, Items.STONE_SWORD, Items.GOLDEN_SWORD, Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.NETHERITE_SWORD);
        // Only three axes are tagged; the game's axes tag also holds the wooden, stone and golden
        // axes, so here those miss sharpness, smite and bane of arthropods.
        List<Item> axes = List.of(Items.IRON_AXE, Items.DIAMOND_AXE, Items.NETHERITE_AXE);
        Registry<Item> items = BuiltInRegistries.ITEM;
        items.addToTag(ItemTags.SWORDS, swords);
        items.addToTag(ItemTags.AXES, axes);
        items.addToTag(ItemTags.BOW_ENCHANTABLE, List.of(Items.BOW));
        items.addToTag(ItemTags.CROSSBOW_ENCHANTABLE, List.of(Items.CROSSBOW));
        items.addToTag(ItemTags.TRIDENT_ENCHANTABLE, List.of(Items.TRIDENT));
        items.addToTag(ItemTags.MACE_ENCHANTABLE, List.of(Items.MACE));
        items.addToTag(ItemTags.WEAPON_ENCHANTABLE, swords);
        items.addToTag(ItemTags.WEAPON_ENCHANTABLE, axes);
        items.addToTag(ItemTags.WEAPON_ENCHANTABLE, List.of(Items.MACE));
        // These armor tags leave out the chainmail and golden pieces, which the game's head,
        // chest, leg and foot armor tags include.
        items.addToTag(ItemTags.HEAD_ARMOR, List.of(Items.LEATHER_HELMET, Items.IRON_HELMET, Items.DIAMOND_HELMET, Items.NETHERITE_HELMET, Items.TURTLE_HELMET));
        items.addToTag(ItemTags.CHEST_ARMOR, List.of(Items.LEATHER_CHESTPLATE, Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE, Items.NETHERITE_CHESTPLATE));
        items.addToTag(ItemTags.LEG_ARMOR, List.of(Items.LEATHER_LEGGINGS, Items.IRON_LEGGINGS, Items.DIAMOND_LEGGINGS, Items.NETHERITE_LEGGINGS));
        items.addToTag(ItemTags.FOOT_ARMOR, List.of(Items.LEATHER_BOOTS, Items.IRON_BOOTS, Items.DIAMOND_BOOTS, Items.NETHERITE_BOOTS));
    }

    private static Registry<Enchantment> enchantments() {
        Registry<Enchantment> registry = new Registry<>(Registries.ENCHANTMENT, null);
        Predicate<ItemStack> armor = s -> s.getItem() instanceof ArmorItem a && a.getType() != ArmorItem.Type.BODY;
        Predicate<ItemStack> helmets = armorType(ArmorItem.Type.HELMET);
        Predicate<ItemStack> leggings = armorType(ArmorItem.Type.LEGGINGS);
        Predicate<ItemStack> boots = armorType(ArmorItem.Type.BOOTS);
        Predicate<ItemStack> durable = s -> s.getMaxDamage() > 0;
        Predicate<ItemStack> swords = s -> s.is(ItemTags.SWORDS);
        Predicate<ItemStack> swordsAxes = swords.or(s -> s.is(ItemTags.AXES));
        Predicate<ItemStack> mace = s -> s.is(ItemTags.MACE_ENCHANTABLE);
        Predicate<ItemStack> diggers = s -> s.getItem() instanceof PickaxeItem || s.getItem() instanceof ShovelItem
                || s.getItem() instanceof HoeItem || s.getItem() instanceof AxeItem;
        Predicate<ItemStack> bow = s -> s.getItem() instanceof BowItem;
        Predicate<ItemStack> crossbow = s -> s.getItem() instanceof CrossbowItem;
        Predicate<ItemStack> trident = s -> s.getItem() instanceof TridentItem;
        List<String> protections = List.of("protection", "fire_protection", "blast_protection", "projectile_protection");
        for (String id : protections) add(registry, id, 4, armor, others(protections, id));
        add(registry, "feather_falling", 4, boots);
        add(registry, "thorns", 3, armor);
        add(registry, "respiration", 3, helmets);
        add(registry, "aqua_affinity", 1, helmets);
        add(registry, "depth_strider", 3, boots, "frost_walker");
        add(registry, "frost_walker", 2, boots, "depth_strider");
        add(registry, "soul_speed", 3, boots);
        add(registry, "swift_sneak", 3, leggings);
        add(registry, "binding_curse", 1, armor.or(s -> s.getItem() instanceof ElytraItem));
        add(registry, "vanishing_curse", 1, durable);
        List<String> damage = List.of("sharpness", "smite", "bane_of_arthropods", "density", "breach");
        add(registry, "sharpness", 5, swordsAxes, others(damage, "sharpness"));
        add(registry, "smite", 5, swordsAxes.or(mace), others(damage, "smite"));
        add(registry, "bane_of_arthropods", 5, swordsAxes.or(mace), others(damage, "bane_of_arthropods"));
        add(registry, "knockback", 2, swords);
        add(registry, "fire_aspect", 2, swords.or(mace));
        add(registry, "looting", 3, swords);
        add(registry, "sweeping_edge", 3, swords);
        add(registry, "efficiency", 5, diggers.or(s -> s.getItem() instanceof ShearsItem));
        add(registry, "silk_touch", 1, diggers, "fortune");
        add(registry, "fortune", 3, diggers, "silk_touch");
        add(registry, "unbreaking", 3, durable);
        add(registry, "mending", 1, durable, "infinity");
        add(registry, "power", 5, bow);
        add(registry, "punch", 2, bow);
        add(registry, "flame", 1, bow);
        add(registry, "infinity", 1, bow, "mending");
        add(registry, "quick_charge", 3, crossbow);
        add(registry, "multishot", 1, crossbow, "piercing");
        add(registry, "piercing", 4, crossbow, "multishot");
        add(registry, "loyalty", 3, trident, "riptide");
        add(registry, "impaling", 5, trident);
        add(registry, "riptide", 3, trident, "loyalty", "channeling");
        add(registry, "channeling", 1, trident, "riptide");
        add(registry, "density", 5, mace, others(damage, "density"));
        add(registry, "breach", 4, mace, others(damage, "breach"));
        add(registry, "wind_burst", 3, mace);
        registry.addToTag(EnchantmentTags.CURSE, List.of(get(registry, "binding_curse"), get(registry, "vanishing_curse")));
        registry.addToTag(EnchantmentTags.TREASURE, List.of("binding_curse", "vanishing_curse", "frost_walker", "soul_speed",
                "swift_sneak", "mending", "wind_burst").stream().map(id -> get(registry, id)).toList());
        return registry;
    }

    private static Predicate<ItemStack> armorType(ArmorItem.Type type) {
        return s -> s.getItem() instanceof ArmorItem a && a.getType() == type;
    }

    private static String[] others(List<String> group, String self) {
        return group.stream().filter(id -> !id.equals(self)).toArray(String[]::new);
    }

    private static void add(Registry<Enchantment> registry, String id, int maxLevel, Predicate<ItemStack> supported, String... exclusive) {
        Set<ResourceLocation> exclusiveSet = Set.of(exclusive).stream().map(ResourceLocation::withDefaultNamespace).collect(java.util.stream.Collectors.toSet());
        registry.register(ResourceLocation.withDefaultNamespace(id), new Enchantment(maxLevel, supported, exclusiveSet));
    }

    private static Enchantment get(Registry<Enchantment> registry, String id) {
        return registry.get(ResourceLocation.withDefaultNamespace(id));
    }

    private VanillaContent() {}
}
