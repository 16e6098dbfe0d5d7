/*
 * Adds at most one case item to chest loot while the loot is generated. doApply first skips loot
 * that already holds a box. profile then maps the table to a tier, using a data override, fixed
 * vanilla path sets, or, when config allows, a score of the loot already rolled. One roll from 0
 * to 9999 is compared against the tier's configured chance. The same roll also decides the dragon
 * case for the end city table, and otherwise configuredWeighted picks a case from config weights
 * or built-in defaults.
 */
package com.selbezo.loot;

import com.selbezo.BoxItem;
import com.selbezo.CaseType;
import com.selbezo.SelbeZoConfig;
import com.selbezo.ModItems;
import com.selbezo.catalog.DataOverrides;
import com.selbezo.catalog.LootCatalog;
import com.selbezo.catalog.QualityScorer;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class StructureCaseLootModifier extends LootModifier {
    /**
     * codecStart reads the loot conditions array, which is the only field, and passes it to the
     * constructor.
     */
    public static final MapCodec<StructureCaseLootModifier> CODEC =
            RecordCodecBuilder.mapCodec(instance -> codecStart(instance)
                    .apply(instance, StructureCaseLootModifier::new));

    /**
     * These vanilla paths are matched only in the minecraft namespace. The end city table also
     * sits in HIGH, but profile tests for it first, so it becomes END.
     */
    private static final Set<String> COMMON = Set.of(
            "chests/simple_dungeon", "chests/abandoned_mineshaft",
            "chests/shipwreck_supply", "chests/shipwreck_map",
            "chests/underwater_ruin_small", "chests/underwater_ruin_big");
    private static final Set<String> MID = Set.of(
            "chests/desert_pyramid", "chests/jungle_temple",
            "chests/stronghold_corridor", "chests/stronghold_crossing", "chests/stronghold_library",
            "chests/ruined_portal", "chests/shipwreck_treasure",
            "chests/pillager_outpost", "chests/nether_bridge",
            "chests/woodland_mansion", "chests/buried_treasure");
    private static final Set<String> HIGH = Set.of(
            "chests/ancient_city", "chests/ancient_city_ice_box",
            "chests/bastion_bridge", "chests/bastion_hoglin_stable",
            "chests/bastion_other", "chests/bastion_treasure", "chests/end_city_treasure");
    /**
     * Tables listed here never get a box through the path rules, but profile checks a data
     * override before this filter, so an override still applies.
     */
    private static final Set<String> EXCLUDED_CHESTS = Set.of(
            "chests/spawn_bonus_chest");
    /**
     * END uses HIGH's chance and weights and is the only profile that can yield the dragon case.
     */
    private enum Profile { COMMON, MID, HIGH, END }

    public StructureCaseLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        ResourceLocation id = context.getQueriedLootTableId();
        // A list that already holds any BoxItem is returned unchanged, so this modifier never adds
        // a second box to it.
        if (loot.stream().anyMatch(stack -> stack.getItem() instanceof BoxItem))
            return loot;

        // The current loot is passed in because auto-detected tables are scored by what they
        // already rolled.
        Profile profile = profile(id, loot);
        if (profile == null)
            return loot;

        // roll lies in 0..9999 and a box is added only when roll is below trigger; for example, a
        // trigger of 500 lets rolls 0..499 through.
        int roll = context.getRandom().nextInt(10000);
        int trigger = switch (profile) {
            case COMMON -> SelbeZoConfig.effectiveStructureLootChance(SelbeZoConfig.COMMON_LOOT_BASIS_POINTS);
            case MID -> SelbeZoConfig.effectiveStructureLootChance(SelbeZoConfig.MID_LOOT_BASIS_POINTS);
            case HIGH, END -> SelbeZoConfig.effectiveStructureLootChance(SelbeZoConfig.HIGH_LOOT_BASIS_POINTS);
        };
        if (roll >= trigger)
            return loot;

        CaseType selected;
        // This reuses the roll that already passed trigger. With a dragon chance of 100 and a
        // trigger of 500, one END hit in five becomes a dragon, and a dragon chance at or above
        // the trigger makes every END hit a dragon.
        if (profile == Profile.END && roll < SelbeZoConfig.effectiveDragonChance()) {
            selected = CaseType.DRAGON;
        } else {
            selected = switch (profile) {
                // Each default array lines up index by index with its case array and is used only
                // when every configured weight for the tier is zero.
                case COMMON -> configuredWeighted(context, SelbeZoConfig.LootTier.COMMON,
                        new CaseType[]{CaseType.GRASS, CaseType.IRON, CaseType.CAKE},
                        new int[]{8000, 2000, 2000});
                case MID -> configuredWeighted(context, SelbeZoConfig.LootTier.MID,
                        new CaseType[]{CaseType.GRASS, CaseType.IRON, CaseType.CAKE,
                                CaseType.GOLD_WEAPON, CaseType.GOLD_EQUIPMENT},
                        new int[]{3500, 4000, 4000, 1250, 1250});
                case HIGH, END -> configuredWeighted(context, SelbeZoConfig.LootTier.HIGH,
                        new CaseType[]{CaseType.GRASS, CaseType.IRON, CaseType.GOLD_WEAPON,
                                CaseType.GOLD_EQUIPMENT, CaseType.DIAMOND_WEAPON, CaseType.DIAMOND_EQUIPMENT,
                                CaseType.CAKE, CaseType.NETHERITE_WEAPON, CaseType.NETHERITE_EQUIPMENT},
                        new int[]{1500, 1500, 1500, 1500, 2000, 2000, 1500, 750, 750});
            };
        }
        // Exactly one box is appended after the existing stacks, which stay as they were.
        loot.add(new ItemStack(ModItems.box(selected)));
        return loot;
    }

    /**
     * Draws value in [0, total) and walks a running sum. For weights {8000, 2000, 2000} the total
     * is 12000, and a value of 9000 passes 8000, then falls below 10000, so the second type is
     * returned. With no positive weight the first type is returned, and the last line is reached
     * only if the running sum never passes value.
     */
    private static CaseType weighted(LootContext context, CaseType[] types, int[] weights) {
        int total = 0;
        for (int weight : weights) total += Math.max(0, weight);
        if (total <= 0) return types[0];
        int value = context.getRandom().nextInt(total);
        int cursor = 0;
        for (int i = 0; i < types.length; i++) {
            cursor += weights[i];
            if (value < cursor) return types[i];
        }
        return types[types.length - 1];
    }

    private static CaseType configuredWeighted(LootContext context, SelbeZoConfig.LootTier tier,
                                               CaseType[] types, int[] defaults) {
        // configured is a new array on each call, so the in-place adjustment below writes into
        // nothing shared.
        int[] configured = new int[types.length];
        int total = 0;
        for (int i = 0; i < types.length; i++) {
            configured[i] = SelbeZoConfig.lootWeight(tier, types[i]);
            total += configured[i];
        }
        // If the configured weights are all zero, fall back to the built-in distribution.
        int[] selected = total > 0 ? configured : defaults.clone();
        // Every weight, configured or default, goes through adjustedLootWeight before the draw.
        // Cloning the defaults keeps the caller's array unchanged by this write.
        for (int i = 0; i < types.length; i++)
            selected[i] = SelbeZoConfig.adjustedLootWeight(types[i], selected[i]);
        return weighted(context, types, selected);
    }

    /**
     * A data override wins over everything, including the chest path filter, so it can give a tier
     * to a non-chest table or switch a chest off. Without an override, only chests/ tables outside
     * the exclusion set are considered.
     */
    private static Profile profile(ResourceLocation id, ObjectArrayList<ItemStack> loot) {
        String path = id.getPath();
        String overridden = DataOverrides.lootTier(id);
        if (overridden != null) {
            // A data override picks the tier; any other value disables the chest.
            return switch (overridden) {
                case "common" -> Profile.COMMON;
                case "mid" -> Profile.MID;
                case "high" -> Profile.HIGH;
                default -> null;
            };
        }
        if (!isSupportedChestPath(id))
            return null;
        // Vanilla tables use the fixed sets first and fall back to scoring only when
        // AUTO_DETECT_VANILLA_CHESTS is on. Tables in other namespaces are scored only when
        // AUTO_DETECT_MOD_STRUCTURES is on.
        if (id.getNamespace().equals("minecraft")) {
            if (path.equals("chests/end_city_treasure")) return Profile.END;
            if (COMMON.contains(path)) return Profile.COMMON;
            if (MID.contains(path)) return Profile.MID;
            if (HIGH.contains(path)) return Profile.HIGH;
            if (!SelbeZoConfig.AUTO_DETECT_VANILLA_CHESTS.get()) return null;
            return valueProfile(loot);
        }
        if (!SelbeZoConfig.AUTO_DETECT_MOD_STRUCTURES.get())
            return null;
        return valueProfile(loot);
    }

    /**
     * A score below 8 gives COMMON, 8 up to but not including 20 gives MID, and 20 or more gives
     * HIGH, so 9.375 gives MID.
     */
    private static Profile valueProfile(ObjectArrayList<ItemStack> loot) {
        double value = lootValue(loot);
        return value < 8 ? Profile.COMMON : value < 20 ? Profile.MID : Profile.HIGH;
    }

    /**
     * Only chest tables are supported, except for the explicitly excluded ones.
     */
    public static boolean isSupportedChestPath(ResourceLocation id) {
        return id.getPath().startsWith("chests/") && !EXCLUDED_CHESTS.contains(id.getPath());
    }

    /**
     * Each stack scores two points per rarity ordinal and 0.125 per item up to eight. It adds
     * three per diamond up to nine, eight for netherite ingot or scrap, and six for any enchanted
     * stack, enchanted book or enchanted golden apple. Weapons and equipment add two per quality
     * ordinal. Three diamonds with rarity ordinal 0 that are neither weapon nor equipment score 0
     * + 0.375 + 9 = 9.375.
     */
    private static double lootValue(ObjectArrayList<ItemStack> loot) {
        double value = 0;
        for (ItemStack stack : loot) {
            value += stack.getRarity().ordinal() * 2.0;
            value += Math.min(8, stack.getCount()) * 0.125;
            if (stack.is(Items.DIAMOND)) value += Math.min(9, stack.getCount() * 3);
            if (stack.is(Items.NETHERITE_INGOT) || stack.is(Items.NETHERITE_SCRAP)) value += 8;
            if (stack.isEnchanted() || stack.is(Items.ENCHANTED_BOOK)
                    || stack.is(Items.ENCHANTED_GOLDEN_APPLE)) value += 6;
            // A stack that counts as both weapon and equipment is scored as a weapon, with
            // equipment false passed to QualityScorer.
            boolean equipment = LootCatalog.isEquipment(stack)
                    && !LootCatalog.isWeapon(stack);
            if (equipment || LootCatalog.isWeapon(stack))
                value += QualityScorer.quality(stack, equipment).ordinal() * 2.0;
        }
        return value;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
