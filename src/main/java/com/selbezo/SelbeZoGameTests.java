/*
 * Runs in-game checks against the live registries. They cover item and mapping counts, food and
 * gear quality calibration on vanilla items, and scoring of synthetic items built only from data
 * components. They also cover chest loot path detection, catalog id validation and the effect of
 * enchantments on quality. Each test uses the same empty structure template and asserts through
 * the helper, which fails the test on the first mismatch, and calls succeed() only at the end. The
 * private helpers wrap the scorers with readable failure messages.
 */
package com.selbezo;

import com.selbezo.catalog.CatalogEditor;
import com.selbezo.catalog.CatalogEntry;
import com.selbezo.catalog.FoodQualityScorer;
import com.selbezo.catalog.LootCatalog;
import com.selbezo.catalog.QualityScorer;
import com.selbezo.loot.StructureCaseLootModifier;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** NeoForge GameTests for registrations, quality scoring and loot compatibility. */
@GameTestHolder("mc_box")
@PrefixGameTestTemplate(false)
public final class SelbeZoGameTests {
    /** Verifies every generated case and key is registered with its intended size. */
    @GameTest(template = "mc_box_empty")
    public static void registeredItemsAndMappings(GameTestHelper helper) {
        // Ten case items means CaseType has ten constants; with only seven keys, several case
        // types must share a key id.
        helper.assertValueEqual(ModItems.CASES.size(), 10, "registered case count");
        helper.assertValueEqual(ModItems.KEYS.size(), 7, "registered key count");

        for (CaseType type : CaseType.values()) {
            ItemStack box = new ItemStack(ModItems.box(type));
            // Resolving the key here also proves that each case type's keyId() names a registered
            // key, since an unknown id throws.
            ItemStack key = new ItemStack(ModItems.key(type));
            // The sizes 16 and 64 mirror the properties given in ModItems.
            helper.assertValueEqual(box.getMaxStackSize(), 16, type.id() + " stack size");
            helper.assertValueEqual(key.getMaxStackSize(), 64, type.keyId() + " stack size");
            // Every case must carry one weight per quality tier, six in all.
            helper.assertValueEqual(type.weights().length, Quality.values().length, type.id() + " quality count");
        }
        helper.succeed();
    }

    /** Verifies food quality tiers for single items and stacks, and the food pool contents. */
    @GameTest(template = "mc_box_empty")
    public static void foodQualityCalibration(GameTestHelper helper) {
        // Food quality depends on stack count as well as on the item: one rotten flesh is green
        // while 64 reach blue, and golden apples climb from pink at 1 to red at 8 and gold at 64.
        assertFoodQuality(helper, Items.ROTTEN_FLESH, 1, Quality.GREEN);
        assertFoodQuality(helper, Items.ROTTEN_FLESH, 64, Quality.BLUE);
        assertFoodQuality(helper, Items.COOKED_BEEF, 1, Quality.BLUE);
        assertFoodQuality(helper, Items.GOLDEN_CARROT, 1, Quality.PURPLE);
        assertFoodQuality(helper, Items.GOLDEN_APPLE, 1, Quality.PINK);
        assertFoodQuality(helper, Items.GOLDEN_APPLE, 8, Quality.RED);
        assertFoodQuality(helper, Items.GOLDEN_APPLE, 64, Quality.GOLD);
        // The enchanted golden apple starts one tier above the plain one and reaches gold with
        // only four.
        assertFoodQuality(helper, Items.ENCHANTED_GOLDEN_APPLE, 1, Quality.RED);
        assertFoodQuality(helper, Items.ENCHANTED_GOLDEN_APPLE, 4, Quality.GOLD);
        // Cake is a block item, so this checks that it still counts as food.
        helper.assertTrue(LootCatalog.isFood(new ItemStack(Items.CAKE)),
                "Cake block item should be in the food pool");

        List<CatalogEntry> foodPool = LootCatalog.entries(PoolType.FOOD);
        // Guards against non-food entries leaking into the food pool.
        helper.assertTrue(!foodPool.isEmpty() && foodPool.stream().allMatch(CatalogEntry::food),
                "Food pool should contain only food entries");
        // Loops over every tier, so adding a tier also requires at least one food item and count
        // combination for it.
        for (Quality quality : Quality.values()) {
            helper.assertTrue(!FoodQualityScorer.candidates(foodPool, quality).isEmpty(),
                    "Food pool should have at least one item/count candidate for " + quality);
        }

        // Arrays.equals compares contents, since the two weight arrays need not be the same
        // instance.
        helper.assertTrue(Arrays.equals(CaseType.CAKE.weights(), CaseType.DIAMOND_WEAPON.weights()),
                "Cake case quality weights should match diamond cases");
        helper.succeed();
    }

    /** Verifies representative vanilla items land in the intended quality tier. */
    @GameTest(template = "mc_box_empty")
    public static void vanillaQualityCalibration(GameTestHelper helper) {
        // The false flag scores these as weapons; the chestplates below pass true so they are
        // scored as equipment.
        assertQuality(helper, Items.WOODEN_SWORD.getDefaultInstance(), false, Quality.GREEN);
        assertQuality(helper, Items.GOLDEN_SWORD.getDefaultInstance(), false, Quality.GREEN);
        assertQuality(helper, Items.IRON_SWORD.getDefaultInstance(), false, Quality.BLUE);
        assertQuality(helper, Items.BOW.getDefaultInstance(), false, Quality.BLUE);
        assertQuality(helper, Items.CROSSBOW.getDefaultInstance(), false, Quality.BLUE);
        assertQuality(helper, Items.DIAMOND_SWORD.getDefaultInstance(), false, Quality.PURPLE);
        assertQuality(helper, Items.TRIDENT.getDefaultInstance(), false, Quality.PURPLE);
        // Tiers rise from green for wooden and golden swords through blue and purple to pink for
        // netherite.
        assertQuality(helper, Items.NETHERITE_SWORD.getDefaultInstance(), false, Quality.PINK);

        assertQuality(helper, Items.LEATHER_CHESTPLATE.getDefaultInstance(), true, Quality.GREEN);
        assertQuality(helper, Items.IRON_CHESTPLATE.getDefaultInstance(), true, Quality.BLUE);
        assertQuality(helper, Items.DIAMOND_CHESTPLATE.getDefaultInstance(), true, Quality.PURPLE);
        assertQuality(helper, Items.NETHERITE_CHESTPLATE.getDefaultInstance(), true, Quality.PINK);
        // The elytra is the only item here expected at red, above netherite armor.
        assertQuality(helper, Items.ELYTRA.getDefaultInstance(), true, Quality.RED);
        helper.succeed();
    }

    /** Verifies armor defined only through attribute modifiers is scored from those modifiers. */
    @GameTest(template = "mc_box_empty")
    public static void customArmorAttributesAreScored(GameTestHelper helper) {
        // A stick given durability and leg armor modifiers can only be scored pink if the scorer
        // reads the attribute modifier component rather than relying on the item's class.
        ItemStack livingLeggingsLike = Items.STICK.getDefaultInstance();
        livingLeggingsLike.set(DataComponents.MAX_DAMAGE, 500);
        livingLeggingsLike.set(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.builder()
                        .add(Attributes.ARMOR, new AttributeModifier(SelbeZo.id("test_living_armor"), 9,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.LEGS)
                        .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(SelbeZo.id("test_living_toughness"), 1,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.LEGS)
                        .add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(SelbeZo.id("test_living_knockback"), 0.1,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.LEGS)
                        .build());
        helper.assertValueEqual(QualityScorer.quality(livingLeggingsLike, true), Quality.PINK,
                "Custom leggings with 9 armor, 1 toughness and 10% knockback resistance should be pink");

        // A single ADD_MULTIPLIED_BASE modifier of 1 adds 100 percent of the base armor value; the
        // test only requires the score to reach 145, not a particular tier.
        ItemStack percentageArmor = Items.STICK.getDefaultInstance();
        percentageArmor.set(DataComponents.MAX_DAMAGE, 500);
        percentageArmor.set(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.builder()
                        .add(Attributes.ARMOR, new AttributeModifier(
                                ResourceLocation.fromNamespaceAndPath("mc_box", "test_percentage_armor"), 1,
                                AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.LEGS)
                        .build());
        helper.assertTrue(QualityScorer.score(percentageArmor, true) >= 145,
                "Percentage-based custom armor modifiers must not be ignored");
        helper.succeed();
    }

    /** Verifies indestructible and percentage-modified weapons are scored from their attributes. */
    @GameTest(template = "mc_box_empty")
    public static void indestructibleModdedWeaponsAreScored(GameTestHelper helper) {
        // No MAX_DAMAGE is set, so the stick has no durability and counts as indestructible. With
        // the player's base attack damage of 1 and base attack speed of 4, the modifiers give 8.5
        // damage and 1.6 speed.
        ItemStack annihilatorLike = Items.STICK.getDefaultInstance();
        annihilatorLike.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(SelbeZo.id("test_annihilator_damage"), 7.5,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(SelbeZo.id("test_annihilator_speed"), -2.4,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build());
        helper.assertValueEqual(QualityScorer.quality(annihilatorLike, false), Quality.PINK,
                "An indestructible 8.5-damage, 1.6-speed weapon must not be green");

        // Checks the raw score as well as the tier, with a floor of 175.
        helper.assertTrue(QualityScorer.score(annihilatorLike, false) >= 175,
                "Indestructible weapons must receive a finite high-durability equivalent");
        // ADD_MULTIPLIED_TOTAL applies after the flat modifier, so with base damage 1 the weapon
        // deals (1 + 7) × 1.5 = 12 rather than 8; the score must exceed 165.
        ItemStack percentageDamage = Items.STICK.getDefaultInstance();
        percentageDamage.set(DataComponents.MAX_DAMAGE, 500);
        percentageDamage.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(SelbeZo.id("test_weapon_damage"), 7,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(SelbeZo.id("test_weapon_damage_percent"), 0.5,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(SelbeZo.id("test_weapon_speed"), -2.4,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build());
        helper.assertTrue(QualityScorer.score(percentageDamage, false) > 165,
                "Percentage-based custom weapon modifiers must not be ignored");
        helper.succeed();
    }

    /** Verifies chest loot table detection and catalog item validation. */
    @GameTest(template = "mc_box_empty")
    public static void broadLootChestCompatibility(GameTestHelper helper) {
        // The path checks accept vanilla structure chests, trial chamber rewards and any namespace
        // under chests/, and reject the spawn bonus chest and non-chest paths such as entities/.
        helper.assertTrue(StructureCaseLootModifier.isSupportedChestPath(
                        ResourceLocation.withDefaultNamespace("chests/village/village_armorer")),
                "Vanilla village chests should be auto detected");
        helper.assertTrue(StructureCaseLootModifier.isSupportedChestPath(
                        ResourceLocation.withDefaultNamespace("chests/trial_chambers/reward_ominous_rare")),
                "Trial chamber reward chests should be auto detected");
        helper.assertTrue(StructureCaseLootModifier.isSupportedChestPath(
                        ResourceLocation.fromNamespaceAndPath("examplemod", "chests/forgotten_cache")),
                "Modded chests should not require structure keywords");
        helper.assertTrue(!StructureCaseLootModifier.isSupportedChestPath(
                        ResourceLocation.withDefaultNamespace("chests/spawn_bonus_chest")),
                "The spawn bonus chest should remain excluded");
        helper.assertTrue(!StructureCaseLootModifier.isSupportedChestPath(
                        ResourceLocation.fromNamespaceAndPath("examplemod", "entities/boss")),
                "Entity loot must not be mistaken for a chest");
        // An id with no registered item must be rejected, and so must the air id itself.
        helper.assertTrue(!CatalogEditor.isKnownNonAirItem(ResourceLocation.fromNamespaceAndPath(
                        "missing_test_mod", "removed_item")),
                "Missing mod items must not survive as AIR catalog overrides");
        helper.assertTrue(!CatalogEditor.isKnownNonAirItem(ResourceLocation.withDefaultNamespace("air")),
                "AIR must never be accepted as a custom catalog reward");
        helper.succeed();
    }

    /** Verifies Protection V / Mending combine exceptionally, while curses demote. */
    @GameTest(template = "mc_box_empty")
    public static void enchantmentsCanPromoteAndDemoteQuality(GameTestHelper helper) {
        // Enchantments are looked up through the level's registry access because they form a
        // data-driven registry; each key must be present or the lookup throws.
        Registry<Enchantment> registry = helper.getLevel().registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT);
        ItemStack promoted = Items.NETHERITE_CHESTPLATE.getDefaultInstance();
        promoted.enchant(registry.getHolderOrThrow(Enchantments.PROTECTION), 5);
        promoted.enchant(registry.getHolderOrThrow(Enchantments.MENDING), 1);
        promoted.enchant(registry.getHolderOrThrow(Enchantments.UNBREAKING), 3);
        // The ordinal comparison accepts red or gold and depends on Quality's declaration order.
        helper.assertTrue(QualityScorer.quality(promoted, true).ordinal() >= Quality.RED.ordinal(),
                "Protection V, Mending and Unbreaking III should promote netherite chest armor to red or gold");

        ItemStack cursed = Items.NETHERITE_CHESTPLATE.getDefaultInstance();
        cursed.enchant(registry.getHolderOrThrow(Enchantments.VANISHING_CURSE), 1);
        // A plain netherite chestplate is pink according to vanillaQualityCalibration, so one
        // curse drops it exactly one tier.
        helper.assertValueEqual(QualityScorer.quality(cursed, true), Quality.PURPLE,
                "Vanishing Curse should demote netherite chest armor to purple");
        helper.succeed();
    }

    /**
     * Puts the item in the failure message so that a mismatch names the case that failed.
     */
    private static void assertQuality(GameTestHelper helper, ItemStack stack, boolean equipment, Quality expected) {
        helper.assertValueEqual(QualityScorer.quality(stack, equipment), expected,
                stack.getItem() + " quality");
    }

    private static void assertFoodQuality(GameTestHelper helper, Item item, int count, Quality expected) {
        ItemStack stack = new ItemStack(item, count);
        // The score is computed separately for the message, so a failing tier shows the raw number
        // to recalibrate against.
        helper.assertValueEqual(FoodQualityScorer.quality(stack), expected,
                item + " x" + count + " food quality (score=" + FoodQualityScorer.score(stack) + ")");
    }

    private SelbeZoGameTests() {}
}
