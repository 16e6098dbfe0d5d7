/*
 * Turns an item stack into a numeric score and maps that score to a Quality tier, with separate
 * formulas and tier bands for equipment and for weapons. score picks equipmentScore or weaponScore
 * as the base, then adds a bonus for each enchantment and subtracts for curses. The base scores
 * combine attribute modifiers (totalled in ModifierTotals), a log-scale durability term and a
 * rarity bonus for items outside the minecraft namespace. Every method is static and no state is
 * kept between calls.
 */
package com.selbezo.catalog;

import com.selbezo.Quality;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class QualityScorer {
    /**
     * Floor used when a stack has no durability or is unbreakable; 8 * log2(d + 1) = 96 means d =
     * 4095, so such items score as if they had 4095 durability unless their real value is higher.
     */
    private static final double INDESTRUCTIBLE_DURABILITY_SCORE = 96.0D;

    private QualityScorer() {
    }

    /**
     * The equipment flag picks the base formula and, through quality, the tier bands, so callers
     * must pass the same flag to both.
     */
    public static double score(ItemStack stack, boolean equipment) {
        double score = equipment ? equipmentScore(stack) : weaponScore(stack);
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);

        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            int level = entry.getIntValue();
            // Clamped to at least 1 so the level / max term below never divides by zero.
            int max = Math.max(1, entry.getKey().value().getMaxLevel());
            if (entry.getKey().is(EnchantmentTags.CURSE)) {
                // Curses lower the score by 20 at level 1 and by 26 at level 2.
                score -= 14.0D + 6.0D * level;
            } else {
                // A max-level enchantment always earns the full 6 from the ratio, e.g. level 5 of
                // 5 gives 4 + 15 + 6 = 25 and level 3 of 5 gives 4 + 9 + 3.6 = 16.6; treasure
                // enchantments get 3 more.
                score += 4.0D + 3.0D * level + 6.0D * level / max;
                if (entry.getKey().is(EnchantmentTags.TREASURE)) {
                    score += 3.0D;
                }
            }
        }
        return score;
    }

    public static Quality quality(ItemStack stack, boolean equipment) {
        return quality(score(stack, equipment), equipment);
    }

    /**
     * Each bound is exclusive, so a score equal to a bound falls in the next tier, e.g. equipment
     * at 145.0 is PURPLE and at 144.9 is BLUE. The weapon PURPLE band is only 150 to 165.
     */
    public static Quality quality(double score, boolean equipment) {
        if (equipment) {
            if (score < 105.0D) {
                return Quality.GREEN;
            }
            if (score < 145.0D) {
                return Quality.BLUE;
            }
            if (score < 175.0D) {
                return Quality.PURPLE;
            }
            if (score < 205.0D) {
                return Quality.PINK;
            }
            if (score < 235.0D) {
                return Quality.RED;
            }

            return Quality.GOLD;
        }

        if (score < 115.0D) {
            return Quality.GREEN;
        }
        if (score < 150.0D) {
            return Quality.BLUE;
        }
        if (score < 165.0D) {
            return Quality.PURPLE;
        }
        if (score < 200.0D) {
            return Quality.PINK;
        }
        if (score < 235.0D) {
            return Quality.RED;
        }
        return Quality.GOLD;
    }

    private static double weaponScore(ItemStack stack) {
        double score;
        // Bows and crossbows skip the attribute path entirely and score a flat 48 plus durability,
        // e.g. 384 durability gives 48 + 8 * log2(385) ≈ 116.7.
        boolean ranged = stack.getItem() instanceof BowItem || stack.getItem() instanceof CrossbowItem;
        if (ranged) {
            score = 48.0D + durabilityScore(stack);
        } else {
            ModifierTotals damage = new ModifierTotals();
            ModifierTotals speed = new ModifierTotals();
            // A one-element array so the lambda below can add to a running total.
            final double[] customCombatScore = { 0.0D };

            // Only main-hand modifiers count. Attack damage and speed are totalled by operation,
            // and every other attribute is passed to customCombatAttributeScore.
            stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
                if (attribute.equals(Attributes.ATTACK_DAMAGE)) {
                    damage.add(modifier);
                } else if (attribute.equals(Attributes.ATTACK_SPEED)) {
                    speed.add(modifier);
                } else {
                    ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute.value());
                    customCombatScore[0] += customCombatAttributeScore(id, modifier);
                }
            });

            // The bases 1 and 4 are folded in by effectiveValue. With +6 damage and -2.4 speed
            // modifiers the results are 7 and 1.6, giving 56 + 6.4 + 10 plus durability.
            double attackDamage = damage.effectiveValue(1.0D);
            double attackSpeed = speed.effectiveValue(4.0D);
            // Damage cannot go below 0, speed counts as at least 0.1, and the summed
            // custom-attribute score is held to the range -40 to 60.
            score = 8.0D * Math.max(0.0D, attackDamage)
                    + 4.0D * Math.max(0.1D, attackSpeed)
                    + 10.0D
                    + durabilityScore(stack)
                    + Math.max(-40.0D, Math.min(60.0D, customCombatScore[0]));
        }

        score += moddedRarityScore(stack);

        // These type adjustments come after the rarity bonus. Axes, tridents and maces are not
        // bows, so only melee scores reach them.
        if (stack.getItem() instanceof AxeItem) {
            score -= 12.0D;
        }
        if (stack.getItem() instanceof TridentItem) {
            score += 5.0D;
        }
        if (stack.getItem() instanceof MaceItem) {
            score += 35.0D;
        }
        return score;
    }

    private static double equipmentScore(ItemStack stack) {
        // Elytra skip scoring and get a fixed 215, which lies in the equipment RED band (205 to
        // 235).
        if (stack.getItem() instanceof ElytraItem) {
            return 215.0D;
        }

        // Takes the better of the attribute-driven score and, for ArmorItem, the score from the
        // armor's declared stats.
        double bestScore = dynamicEquipmentScore(stack);

        if (stack.getItem() instanceof ArmorItem armor) {
            // Same per-slot references as referenceArmor, so both paths scale defense identically.
            double reference = switch (armor.getType()) {
                case HELMET -> 3.0D;
                case CHESTPLATE, BODY -> 8.0D;
                case LEGGINGS -> 6.0D;
                case BOOTS -> 3.0D;
            };
            // Ratio of defense to the slot reference, capped at 2 below, e.g. defense 8 on a
            // chestplate gives 1.0 and thus 80 points.
            double armorScore = armor.getDefense() / reference;
            double declaredScore = 80.0D * Math.min(2.0D, armorScore)
                    + 8.0D * armor.getToughness()
                    + 25.0D * armor.getMaterial().value().knockbackResistance()
                    + durabilityScore(stack)
                    + moddedRarityScore(stack);
            bestScore = Math.max(bestScore, declaredScore);
        }
        return bestScore;
    }

    /**
     * Tries each armor slot separately and keeps the highest score. Returns 0 when no slot has
     * armor, toughness or knockback modifiers.
     */
    private static double dynamicEquipmentScore(ItemStack stack) {
        double best = 0.0D;

        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET,
                EquipmentSlot.BODY
        }) {
            double reference = referenceArmor(slot);
            ModifierTotals armor = new ModifierTotals();
            ModifierTotals toughness = new ModifierTotals();
            ModifierTotals knockback = new ModifierTotals();

            stack.forEachModifier(slot, (attribute, modifier) -> {
                if (attribute.equals(Attributes.ARMOR)) {
                    armor.add(modifier);
                }
                if (attribute.equals(Attributes.ARMOR_TOUGHNESS)) {
                    toughness.add(modifier);
                }
                if (attribute.equals(Attributes.KNOCKBACK_RESISTANCE)) {
                    knockback.add(modifier);
                }
            });

            // Multiplier modifiers are turned into flat equivalents against the slot's reference
            // armor, 2 toughness and 0.1 knockback resistance.
            double armorValue = armor.equivalentValue(reference);
            double toughnessValue = toughness.equivalentValue(2.0D);
            double knockbackValue = knockback.equivalentValue(0.1D);
            // Slots whose totals are exactly zero are skipped, so durability and rarity alone
            // never produce a score here.
            if (armorValue == 0.0D && toughnessValue == 0.0D && knockbackValue == 0.0D) {
                continue;
            }

            // Only the armor ratio is clamped (0 to 2); toughness and knockback add without limit.
            double score = 80.0D * Math.min(2.0D, Math.max(0.0D, armorValue) / reference)
                    + 8.0D * toughnessValue
                    + 25.0D * knockbackValue
                    + durabilityScore(stack)
                    + moddedRarityScore(stack);
            best = Math.max(best, score);
        }
        return best;
    }

    /**
     * Reference armor per slot, matching the ArmorItem table in equipmentScore; any other slot
     * uses 8.
     */
    private static double referenceArmor(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> 3.0D;
            case CHEST, BODY -> 8.0D;
            case LEGS -> 6.0D;
            case FEET -> 3.0D;
            default -> 8.0D;
        };
    }

    /**
     * Totals attribute modifiers by operation: flat amounts add, base multipliers add together,
     * and total multipliers compound.
     */
    private static final class ModifierTotals {
        private double additive;
        private double multipliedBase;
        private double multipliedTotalFactor = 1.0D;

        /**
         * Total multipliers multiply together, e.g. +0.1 and +0.2 give 1.1 * 1.2 = 1.32.
         */
        private void add(AttributeModifier modifier) {
            switch (modifier.operation()) {
                case ADD_VALUE -> additive += modifier.amount();
                case ADD_MULTIPLIED_BASE -> multipliedBase += modifier.amount();
                case ADD_MULTIPLIED_TOTAL -> multipliedTotalFactor *= 1.0D + modifier.amount();
            }
        }

        /**
         * Value the modifiers add over a base of reference, leaving the base itself out. For
         * example, additive 2 and factor 1.2 with reference 8 give 2 * 1.2 + 8 * 0.2 = 4.0, and
         * base multiplier 0.5 alone with reference 8 gives 4.
         */
        private double equivalentValue(double reference) {
            return (additive + reference * multipliedBase) * multipliedTotalFactor + reference * (multipliedTotalFactor - 1.0D);
        }

        /**
         * Final attribute value including the base, e.g. base 4 with additive -2.4 and no
         * multipliers gives 1.6.
         */
        private double effectiveValue(double base) {
            return (base + additive + base * multipliedBase) * multipliedTotalFactor;
        }
    }

    /**
     * Scores modifiers from non-minecraft attributes by keywords in the attribute path. The first
     * matching rule wins, so crit damage is checked before plain crit. Each result keeps the
     * modifier's sign and is capped.
     */
    private static double customCombatAttributeScore(ResourceLocation id, AttributeModifier modifier) {
        if (id == null || id.getNamespace().equals("minecraft") || modifier.amount() == 0.0D) {
            return 0.0D;
        }

        String path = id.getPath().toLowerCase(Locale.ROOT);
        double percent = percentagePoints(modifier);
        double sign = Math.signum(percent);
        double absolutePercent = Math.abs(percent);

        if ((path.contains("crit") || path.contains("critical")) && path.contains("damage")) {
            // For example, 50 percentage points of crit damage gives 18, and the cap of 28 is
            // reached at about 78 points.
            return sign * Math.min(28.0D, absolutePercent * 0.36D);
        }
        if (path.contains("crit") || path.contains("critical")) {
            return sign * Math.min(24.0D, absolutePercent * 0.32D);
        }
        if (path.contains("armor_pierce") || path.contains("armor_penetr") || path.contains("armor_shred")) {
            return sign * Math.min(24.0D, absolutePercent * 0.30D);
        }
        if (path.contains("life_steal") || path.contains("lifesteal") || path.contains("vampir")) {
            return sign * Math.min(24.0D, absolutePercent * 0.40D);
        }
        if (path.contains("attack_range") || path.contains("entity_reach") || path.contains("reach_distance")) {
            // Reach ignores percentages and uses the raw amount at 4 per unit, e.g. +3 gives 12,
            // clamped to ±18.
            return Math.max(-18.0D, Math.min(18.0D, modifier.amount() * 4.0D));
        }
        if (path.contains("projectile_damage") || path.contains("ranged_damage")
                || path.contains("magic_damage") || path.contains("spell_power")) {
            return sign * Math.min(28.0D, absolutePercent * 0.28D);
        }
        // Paths matching no rule add nothing.
        return 0.0D;
    }

    // Large flat amounts are taken as percentage points already; everything else is a fraction.
    private static double percentagePoints(AttributeModifier modifier) {
        // Examples: ADD_VALUE 25 gives 25, ADD_VALUE 0.15 gives 15, and ADD_MULTIPLIED_BASE 0.15
        // gives 15.
        double amount = modifier.amount();
        // The negated comparison also sends NaN through the first branch unchanged.
        if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE && !(Math.abs(amount) <= 2.0D)) {
            return amount;
        }
        return amount * 100.0D;
    }

    /**
     * Rarity bonus for items outside the minecraft namespace, by rarity ordinal: 0 gives 0, 1
     * gives 6, 2 gives 14, 3 gives 24, and each step above 3 adds 4 (ordinal 5 gives 32).
     */
    private static double moddedRarityScore(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || id.getNamespace().equals("minecraft")) {
            return 0.0D;
        }

        int rarity = stack.getRarity().ordinal();
        if (rarity <= 0) {
            return 0.0D;
        }
        if (rarity == 1) {
            return 6.0D;
        }
        if (rarity == 2) {
            return 14.0D;
        }
        if (rarity == 3) {
            return 24.0D;
        }
        return 24.0D + (rarity - 3) * 4.0D;
    }

    /**
     * A max damage of 0 or less would score only 8 (log2 of 2), so such stacks and unbreakable
     * ones are raised to the 96 floor.
     */
    private static double durabilityScore(ItemStack stack) {
        double actual = durabilityScore(stack.getMaxDamage());
        if (stack.getMaxDamage() <= 0 || stack.has(DataComponents.UNBREAKABLE)) {
            return Math.max(actual, INDESTRUCTIBLE_DURABILITY_SCORE);
        }
        return actual;
    }

    private static double durabilityScore(int durability) {
        // Adds 8 for each doubling of durability, e.g. 1561 gives about 84.9. Values below 1 count
        // as 1.
        return 8.0D * (Math.log(Math.max(1, durability) + 1.0D) / Math.log(2.0D));
    }
}
