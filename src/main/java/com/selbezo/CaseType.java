/*
 * Defines each case: its registry id, the id of the key that opens it, the reward pool it draws
 * from, and one weight per quality that sets how often each quality is rolled. A caller passes a
 * number into roll to pick a quality, and byId or findById maps a stored id string back to a
 * constant.
 */
package com.selbezo;

import java.util.Arrays;

public enum CaseType {
    GRASS("grass_case", "dirt_key", PoolType.ALL, 9_000, 900, 75, 20, 5, 0),
    IRON("iron_case", "iron_key", PoolType.ALL, 7_000, 2_800, 100, 80, 15, 5),
    GOLD_WEAPON("gold_weapon_case", "gold_key", PoolType.WEAPON, 4_800, 4_550, 500, 100, 40, 10),
    GOLD_EQUIPMENT("gold_equipment_case", "gold_key", PoolType.EQUIPMENT, 4_800, 4_550, 500, 100, 40, 10),
    DIAMOND_WEAPON("diamond_weapon_case", "diamond_key", PoolType.WEAPON, 2_800, 6_000, 900, 150, 100, 50),
    DIAMOND_EQUIPMENT("diamond_equipment_case", "diamond_key", PoolType.EQUIPMENT, 2_800, 6_000, 900, 150, 100, 50),
    NETHERITE_WEAPON("netherite_weapon_case", "netherite_key", PoolType.WEAPON, 1_000, 3_000, 5_000, 650, 250, 100),
    NETHERITE_EQUIPMENT("netherite_equipment_case", "netherite_key", PoolType.EQUIPMENT, 1_000, 3_000, 5_000, 650, 250, 100),
    DRAGON("dragon_memorial_case", "dragon_key", PoolType.ALL, 500, 1_000, 2_000, 5_000, 1_200, 300),
    CAKE("cake_case", "cake_key", PoolType.FOOD, 2_800, 6_000, 900, 150, 100, 50);

    private final String id;
    private final String keyId;
    private final PoolType pool;
    /** Weight out of 10000 per quality, indexed by quality ordinal. */
    private final int[] weights;

    CaseType(String id, String keyId, PoolType pool, int... weights) {
        this.id = id; this.keyId = keyId; this.pool = pool; this.weights = weights;
        // Checked once per constant while the enum loads, so a wrong weight count or a sum other
        // than 10000 stops the class from loading at all.
        if (weights.length != Quality.values().length || Arrays.stream(weights).sum() != 10_000)
            throw new IllegalArgumentException(id + " weights must total 10000");
    }

    public String id() { return id; }
    public String keyId() { return keyId; }
    public PoolType pool() { return pool; }
    public int weight(Quality quality) { return weights[quality.ordinal()]; }

    /**
     * Returns a copy so callers cannot change the shared per-constant array.
     */
    public int[] weights() {
        return weights.clone();
    }

    /**
     * Walks the qualities in ordinal order with a running total. For GRASS, value 9500 passes 9000
     * and stops at 9900, giving ordinal 1. Every value below 10000 matches inside the loop, and a
     * negative value returns ordinal 0.
     */
    public Quality roll(int value) {
        int cursor = 0;
        for (Quality quality : Quality.values()) {
            cursor += weights[quality.ordinal()];
            if (value < cursor) return quality;
        }
        return Quality.GOLD;
    }

    /**
     * Unknown ids fall back to GRASS here, whereas findById returns null for them.
     */
    public static CaseType byId(String id) {
        return Arrays.stream(values()).filter(type -> type.id.equals(id)).findFirst().orElse(GRASS);
    }

    public static CaseType findById(String id) {
        return Arrays.stream(values()).filter(type -> type.id.equals(id)).findFirst().orElse(null);
    }
}
