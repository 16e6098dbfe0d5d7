/*
 * Builds a NeoForge server config spec in one static initializer and offers helpers that turn its
 * values into relic loot chances, case choices and quality rolls. A single builder pushes and pops
 * the "opening", "loot" and "caseWeights" sections in order, and SPEC is built only after every
 * value is defined. Each loot tier maps case types to relative weights, and each case type maps
 * qualities to relative weights. The helpers read values through get() at call time, so results
 * follow the config that is currently loaded.
 */
package com.selbezo;

import com.selbezo.catalog.CatalogEditor;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static state; the value handles are assigned once in the static block, before SPEC is
 * built.
 */
public final class SelbeZoConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue ENCHANTED_PERCENT;
    public static final ModConfigSpec.IntValue CURSE_PERCENT;
    public static final ModConfigSpec.IntValue MAX_BATCH_OPEN;
    public static final ModConfigSpec.BooleanValue ALLOW_ONE_OVERLEVEL_ENCHANTMENT;

    public static final ModConfigSpec.IntValue COMMON_LOOT_BASIS_POINTS;
    public static final ModConfigSpec.IntValue MID_LOOT_BASIS_POINTS;
    public static final ModConfigSpec.IntValue HIGH_LOOT_BASIS_POINTS;
    public static final ModConfigSpec.IntValue END_DRAGON_BASIS_POINTS;
    public static final ModConfigSpec.DoubleValue LOOT_CHANCE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue OVERALL_LOOT_CHANCE_MULTIPLIER;
    public static final ModConfigSpec.IntValue LOOT_CHANCE_BONUS_BASIS_POINTS;
    public static final ModConfigSpec.DoubleValue LOW_TIER_CASE_WEIGHT_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue CAKE_CASE_MATCHES_IRON;
    public static final ModConfigSpec.BooleanValue AUTO_DETECT_VANILLA_CHESTS;
    public static final ModConfigSpec.BooleanValue AUTO_DETECT_MOD_STRUCTURES;

    /**
     * Has one immutable inner map per CaseType, filled in the caseWeights loop, so lookups with
     * non-null enum keys always find a value.
     */
    public static final Map<CaseType, Map<Quality, ModConfigSpec.IntValue>> CASE_WEIGHTS = new EnumMap<>(CaseType.class);
    /**
     * Holds only the three tiers, and each tier lists only some case types; lootWeight treats a
     * missing case as weight 0.
     */
    private static final Map<LootTier, Map<CaseType, ModConfigSpec.IntValue>> LOOT_DISTRIBUTION = new EnumMap<>(LootTier.class);

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment(
                "MC Box 服务端配置。所有抽奖、消耗和遗迹掉落均由服务器决定。",
                "修改后在单人世界重新进入存档；服务器建议重启，确保目录与配置重新同步。",
                "概率若标注为万分比：10000=100%，2500=25%，800=8%。"
        ).push("opening");

        ENCHANTED_PERCENT = builder.comment(
                        "奖励尝试生成适用附魔的概率，单位：百分比。25 表示 25%。",
                        "只影响武器和装备；蛋糕箱食品不会附魔。"
                )
                .defineInRange("enchantedPercent", 25, 0, 100);
        CURSE_PERCENT = builder.comment(
                        "已经进入附魔流程后，附魔组合允许包含一个适用诅咒的概率，单位：百分比。",
                        "设为 0 可完全关闭开箱奖励中的诅咒附魔。"
                )
                .defineInRange("cursePercent", 8, 0, 100);
        MAX_BATCH_OPEN = builder.comment(
                        "一次潜行右键最多开启多少个箱子。实际数量仍受手持箱子和背包钥匙数量限制。",
                        "网络协议最多支持 64 件结果，因此范围为 1~64。"
                )
                .defineInRange("maximumBatchSize", 64, 1, 64);
        ALLOW_ONE_OVERLEVEL_ENCHANTMENT = builder.comment(
                        "红色或金色奖励是否允许最多一个非诅咒附魔超过注册表最高等级 1 级。",
                        "关闭后所有附魔都不会超过其正常最高等级。"
                )
                .define("allowOneOverlevelEnchantment", true);
        // Closes "opening" so that the loot values land in their own "loot" section and not nested
        // inside it.
        builder.pop();

        builder.comment(
                "遗迹战利品设置。每个战利品箱最多额外注入一个 MC Box 箱子。",
                "普通/中级/高级实际概率 =（基础万分比 × chanceMultiplier + chanceBonusBasisPoints）× overallChanceMultiplier。",
                "先判定是否出现，再按对应 distribution 的相对权重选择箱子种类。"
        ).push("loot");
        LOOT_CHANCE_MULTIPLIER = builder.comment(
                        "所有遗迹箱子刷新概率的第一层倍率。默认2.0。龙箱不使用固定加成，但仍使用最终倍率。",
                        "设为1.0使用下方原始万分比；设为0可关闭全部自动遗迹刷新。",
                        "该新增项也会自动应用到旧配置，无需删除原配置文件。"
                )
                .defineInRange("chanceMultiplier", 2.0D, 0.0D, 10.0D);
        OVERALL_LOOT_CHANCE_MULTIPLIER = builder.comment(
                        "对已经计算完基础倍率和固定加成的最终概率再次乘算。默认1.25。",
                        "默认最终概率因此提高到普通32.5%、中级50%、高级75%、龙箱5%。",
                        "这是新增配置项，旧配置会自动补齐并立即生效；设为1.0表示不进行第二次提升。"
                )
                .defineInRange("overallChanceMultiplier", 1.25D, 0.0D, 10.0D);
        LOOT_CHANCE_BONUS_BASIS_POINTS = builder.comment(
                        "普通/中级/高级遗迹在乘倍率后额外增加的固定万分概率。默认1000=再增加10个百分点。",
                        "随后还会应用 overallChanceMultiplier；默认最终为普通32.5%、中级50%、高级75%。",
                        "这是新增配置项，旧配置会自动补齐并立即生效。"
                )
                .defineInRange("chanceBonusBasisPoints", 1000, 0, 10000);
        LOW_TIER_CASE_WEIGHT_MULTIPLIER = builder.comment(
                        "草箱、铁箱和蛋糕箱在所有遗迹分配表中的额外权重倍率。默认2.5。",
                        "该值只改变触发后抽到哪种箱子，不改变宝箱是否触发。设为1.0表示不额外增强。",
                        "蛋糕箱在每档中与铁箱基础权重相同，因此两者最终刷新概率始终一致。"
                )
                .defineInRange("lowTierCaseWeightMultiplier", 2.5D, 0.0D, 20.0D);
        CAKE_CASE_MATCHES_IRON = builder.comment(
                        "蛋糕箱是否在每个遗迹档位中强制使用铁箱的基础分配权重。默认开启。",
                        "开启时 common/mid/highDistribution 中 cake_case 的独立数值会被铁箱数值覆盖，确保两者概率完全一致。",
                        "关闭后可单独编辑各档 cake_case 权重。"
                )
                .define("cakeCaseMatchesIron", true);
        // With the default multipliers this becomes 800 × 2.0 + 1000 = 2600, then 2600 × 1.25 =
        // 3250, or 32.5%; see effectiveStructureLootChance.
        COMMON_LOOT_BASIS_POINTS = basisPoints(builder,
                "commonBasisPoints",
                800,
                "普通遗迹宝箱的基础概率。默认800=8%，完成全部倍率与加成后最终为32.5%。"
        );
        MID_LOOT_BASIS_POINTS = basisPoints(builder,
                "midBasisPoints",
                1500,
                "中级遗迹宝箱的基础概率。默认1500=15%，完成全部倍率与加成后最终为50%。"
        );
        HIGH_LOOT_BASIS_POINTS = basisPoints(builder,
                "highBasisPoints",
                2500,
                "高级遗迹及末地城宝箱的基础总概率。默认2500=25%，完成全部倍率与加成后最终为75%。"
        );
        END_DRAGON_BASIS_POINTS = basisPoints(builder,
                "endDragonBasisPoints",
                200,
                "末地城宝藏中龙之纪念箱的基础绝对概率。默认200=2%，完成两次倍率后为5%。"
        );
        AUTO_DETECT_VANILLA_CHESTS = builder.comment(
                        "是否让未在内置档位表中列出的原版 chests/ 战利品箱自动参与刷新。",
                        "开启后会覆盖村庄、试炼密室以及未来版本新增的绝大多数原版战利品箱。",
                        "出生奖励箱仍会被安全排除；数据包可对任意表单独设为 disabled。"
                )
                .define("autoDetectVanillaChests", true);
        AUTO_DETECT_MOD_STRUCTURES = builder.comment(
                        "是否自动识别其他模组的全部 chests/ 战利品表。",
                        "开启后不再要求路径包含 dungeon、temple 等特定关键词，而是按实际内容价值自动分档。",
                        "关闭后仍可通过数据包覆盖规则明确启用指定战利品表。"
                )
                .define("autoDetectModStructures", true);

        // In every default table cake_case has the same weight as iron_case, so the two match even
        // when cakeCaseMatchesIron is off.
        LOOT_DISTRIBUTION.put(LootTier.COMMON, distribution(builder,
                "commonDistribution",
                "普通遗迹触发后，各箱子的相对权重。0 表示该种箱子不会在此档出现。",
                new CaseType[]{CaseType.GRASS, CaseType.IRON, CaseType.CAKE},
                new int[]{8000, 2000, 2000}));
        LOOT_DISTRIBUTION.put(LootTier.MID, distribution(builder,
                "midDistribution",
                "中级遗迹触发后，各箱子的相对权重。",
                new CaseType[]{CaseType.GRASS, CaseType.IRON, CaseType.CAKE, CaseType.GOLD_WEAPON, CaseType.GOLD_EQUIPMENT},
                new int[]{3500, 4000, 4000, 1250, 1250}));
        LOOT_DISTRIBUTION.put(LootTier.HIGH, distribution(builder,
                "highDistribution",
                "高级遗迹触发后，各普通箱子的相对权重。末地城未抽中龙箱时也使用此组。",
                new CaseType[]{
                        CaseType.GRASS, CaseType.IRON, CaseType.GOLD_WEAPON, CaseType.GOLD_EQUIPMENT,
                        CaseType.DIAMOND_WEAPON, CaseType.DIAMOND_EQUIPMENT, CaseType.CAKE,
                        CaseType.NETHERITE_WEAPON, CaseType.NETHERITE_EQUIPMENT
                },
                new int[]{1500, 1500, 1500, 1500, 2000, 2000, 1500, 750, 750}));
        builder.pop();

        builder.comment(
                        "每种箱子的六档品质相对权重。六项不必合计 10000，程序会按总和自动归一化。",
                        "例如 9000/900/75/20/5/0 对应 90%/9%/0.75%/0.2%/0.05%/0%。",
                        "若某个箱子的六项全部为 0，将安全回退到该箱子的内置默认概率。"
                )
                .push("caseWeights");
        // Gives each case its own subsection named by its id; each quality key defaults to that
        // case's built-in weight, and the range is 0 to 1,000,000.
        for (CaseType caseType : CaseType.values()) {
            builder.comment(
                            "箱子：" + caseType.id() + "。数值越大，对应品质越容易出现。"
                    )
                    .push(caseType.id());
            Map<Quality, ModConfigSpec.IntValue> weights = new EnumMap<>(Quality.class);
            for (Quality quality : Quality.values()) {
                weights.put(quality, builder.comment(qualityComment(quality))
                        .defineInRange(quality.name().toLowerCase(Locale.ROOT), caseType.weight(quality), 0, 1_000_000));
            }
            // Stores an immutable copy, so the map cannot change after the spec is built.
            CASE_WEIGHTS.put(caseType, Map.copyOf(weights));
            builder.pop();
        }
        builder.pop();
        // Must run last, because values defined after build() would not be part of SPEC.
        SPEC = builder.build();
    }

    /**
     * Defines a basis-point value limited to 0..10000 and adds the unit note to the caller's
     * description.
     */
    private static ModConfigSpec.IntValue basisPoints(
            ModConfigSpec.Builder builder,
            String name,
            int defaultValue,
            String description
    ) {
        return builder.comment(
                        description,
                        "单位为万分比；0=关闭，10000=每个符合条件的宝箱必定触发。"
                )
                .defineInRange(name, defaultValue, 0, 10_000);
    }

    /**
     * Pushes a subsection named path and defines one weight per entry in caseTypes, taking its
     * default from the same index in defaults. defaults must therefore have at least as many
     * entries as caseTypes. The returned map is immutable.
     */
    private static Map<CaseType, ModConfigSpec.IntValue> distribution(
            ModConfigSpec.Builder builder,
            String path,
            String description,
            CaseType[] caseTypes,
            int[] defaults
    ) {
        builder.comment(
                description,
                "这些是相对权重，不是百分比；程序会按本组总和归一化。总和为0时使用内置默认分配。"
        ).push(path);
        Map<CaseType, ModConfigSpec.IntValue> values = new EnumMap<>(CaseType.class);
        for (int i = 0; i < caseTypes.length; i++) {
            CaseType caseType = caseTypes[i];
            values.put(caseType, builder.comment("箱子 " + caseType.id() + " 的相对出现权重。0=禁用。")
                    .defineInRange(caseType.id(), defaults[i], 0, 1_000_000));
        }
        builder.pop();
        return Map.copyOf(values);
    }

    /**
     * Has no default branch, so the switch expression compiles only while it covers every Quality
     * constant.
     */
    private static String qualityComment(Quality quality) {
        return switch (quality) {
            case GREEN -> "绿色品质相对权重。0=该箱子不直接抽取绿色。";
            case BLUE -> "蓝色品质相对权重。0=该箱子不直接抽取蓝色。";
            case PURPLE -> "紫色品质相对权重。0=该箱子不直接抽取紫色。";
            case PINK -> "粉色品质相对权重。0=该箱子不直接抽取粉色。";
            case RED -> "红色品质相对权重。0=该箱子不直接抽取红色。";
            case GOLD -> "金色品质相对权重。0=该箱子不直接抽取金色。";
        };
    }

    /**
     * Returns the configured weight only and ignores any CatalogEditor override; roll goes through
     * effectiveWeight instead.
     */
    public static int weight(CaseType caseType, Quality quality) {
        return CASE_WEIGHTS.get(caseType).get(quality).get();
    }

    /**
     * Looks up a tier's relative weight for a case. When cakeCaseMatchesIron is on, cake reads
     * iron's entry: MID with CAKE returns iron's 4000. A tier that does not list the case returns
     * 0, for example COMMON with GOLD_WEAPON.
     */
    public static int lootWeight(LootTier tier, CaseType caseType) {
        CaseType effective = caseType == CaseType.CAKE && CAKE_CASE_MATCHES_IRON.get() ? CaseType.IRON : caseType;
        ModConfigSpec.IntValue value = LOOT_DISTRIBUTION.getOrDefault(tier, Map.of()).get(effective);
        return value == null ? 0 : value.get();
    }

    /**
     * Computes (base × chanceMultiplier + bonus) × overallChanceMultiplier, rounds it and clamps
     * it to 0..10000. With defaults, mid gives (1500 × 2.0 + 1000) × 1.25 = 5000 and high gives
     * (2500 × 2.0 + 1000) × 1.25 = 7500.
     */
    public static int effectiveStructureLootChance(ModConfigSpec.IntValue basisPoints) {
        double preliminary = basisPoints.get() * LOOT_CHANCE_MULTIPLIER.get()
                + LOOT_CHANCE_BONUS_BASIS_POINTS.get();
        // The clamp matters when the multipliers are large: a high tier with chanceMultiplier 10
        // gives 26000 × 1.25, which is capped at 10000.
        return Math.min(10_000, Math.max(0, (int) Math.round(preliminary * OVERALL_LOOT_CHANCE_MULTIPLIER.get())));
    }

    /**
     * Adds no fixed bonus, only the two multipliers: 200 × 2.0 × 1.25 = 500, or 5%, clamped to
     * 0..10000.
     */
    public static int effectiveDragonChance() {
        return Math.min(10_000, Math.max(0, (int) Math.round(
                END_DRAGON_BASIS_POINTS.get()
                        * LOOT_CHANCE_MULTIPLIER.get()
                        * OVERALL_LOOT_CHANCE_MULTIPLIER.get()
        )));
    }

    /**
     * Scales only grass, iron and cake by lowTierCaseWeightMultiplier: the common grass default
     * 8000 × 2.5 becomes 20000. Other cases pass through unchanged. Both paths clamp negative
     * weights to 0.
     */
    public static int adjustedLootWeight(CaseType caseType, int weight) {
        if (caseType == CaseType.GRASS || caseType == CaseType.IRON || caseType == CaseType.CAKE) {
            return Math.max(0, (int) Math.round(weight * LOW_TIER_CASE_WEIGHT_MULTIPLIER.get()));
        }
        return Math.max(0, weight);
    }

    /**
     * Draws a quality by cumulative weight. The first pass sums the effective weights, a random
     * value in [0, total) is drawn, and the second pass returns the first quality whose running
     * sum exceeds that value. With weights 9000/900/75/20/5/0, the value 9950 passes 9000 and 9900
     * and stops at 9975, the third quality in declaration order.
     */
    public static Quality roll(CaseType caseType, RandomSource random) {
        int total = 0;
        for (Quality quality : Quality.values()) {
            total += effectiveWeight(caseType, quality);
        }
        // Falls back to the case's built-in roll when every weight is zero, so nextInt is never
        // called with a bound of 0.
        if (total <= 0) {
            return caseType.roll(random.nextInt(10_000));
        }
        int value = random.nextInt(total);
        int cursor = 0;
        for (Quality quality : Quality.values()) {
            cursor += effectiveWeight(caseType, quality);
            if (value < cursor) {
                return quality;
            }
        }
        // Reached only if the weights read in the second pass sum to no more than the drawn value,
        // because value < total otherwise guarantees a return inside the loop.
        return Quality.GOLD;
    }

    /**
     * 有效权重：优先用户编辑器 > 配置权重。
     */
    private static int effectiveWeight(CaseType caseType, Quality quality) {
        // A negative editor result means there is no override; any value of 0 or more, including 0
        // to disable a quality, replaces the configured weight.
        int editorW = CatalogEditor.getWeight(caseType, quality);
        if (editorW >= 0) return editorW;
        return weight(caseType, quality);
    }

    /**
     * Blocks instantiation; every member is static.
     */
    private SelbeZoConfig() {
    }

    /**
     * Tier keys for the loot distribution tables; the end dragon chance is handled separately by
     * effectiveDragonChance.
     */
    public enum LootTier {
        COMMON,
        MID,
        HIGH
    }
}
