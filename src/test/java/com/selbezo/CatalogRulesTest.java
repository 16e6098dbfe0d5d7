/*
 * Tests the number rules behind the catalog editor. It covers WeightMath's rounding to percents
 * and its rebalancing after one share changes, and SelbeZoConfig.roll preferring editor weights to
 * config ones. It also covers ClientCatalogState discarding synced entries that do not resolve.
 */
package com.selbezo;

import com.selbezo.catalog.CatalogEditor;
import com.selbezo.client.ClientCatalogState;
import com.selbezo.network.CatalogSyncPayload;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules under the catalog editor: percent rounding and rebalancing, rolls with editor weights, the client's copy. */
class CatalogRulesTest extends HostTestBase {
    @Test
    void percentsRoundByLargestRemainder() {
        // Each share is 33.33, the floors sum to 99, and the one leftover point goes to the first
        // index on a tied remainder.
        assertArrayEquals(new int[]{34, 33, 33}, WeightMath.toPercent(new int[]{1, 1, 1}));
        assertArrayEquals(new int[]{90, 9, 1, 0, 0, 0}, WeightMath.toPercent(CaseType.GRASS.weights()));
        // A negative weight ends up with no share here.
        assertArrayEquals(new int[]{0, 100}, WeightMath.toPercent(new int[]{-5, 5}));
        assertArrayEquals(new int[]{0, 0}, WeightMath.toPercent(new int[]{0, 0}));
    }

    @Test
    void adjustingOneShareRebalancesTheOthers() {
        // Index 0 gains 10, and the remaining 40 is shared in the others' old 30:20 ratio, giving
        // 24 and 16.
        assertArrayEquals(new int[]{60, 24, 16}, adjusted(new int[]{50, 30, 20}, 0, 10));
        // The other 10 splits 9:1 as 4.5 and 0.5; flooring leaves one point, which goes to index
        // 1, so 5 and 0.
        assertArrayEquals(new int[]{95, 5, 0}, adjusted(new int[]{90, 9, 1}, 0, 5)); // ties go to the lower index
        // The gain is capped, so index 0 stops at 100.
        assertArrayEquals(new int[]{100, 0, 0}, adjusted(new int[]{95, 5, 0}, 0, 10));
        // With the other shares all zero, the freed points go to the lowest other index, here and
        // in the next case.
        assertArrayEquals(new int[]{90, 10, 0}, adjusted(new int[]{100, 0, 0}, 0, -10));
        assertArrayEquals(new int[]{30, 0, 70}, adjusted(new int[]{0, 0, 100}, 2, -30));
        // A single share has nothing to rebalance against.
        assertThrows(IllegalArgumentException.class, () -> WeightMath.adjustPercent(new int[]{100}, 0, 1));
    }

    private static int[] adjusted(int[] weights, int index, int delta) {
        WeightMath.adjustPercent(weights, index, delta);
        return weights;
    }

    @Test
    void rollsUseEditorWeightsOverTheConfig() {
        // After these config changes, the rolls below all come out RED.
        run("config caseWeights.grass_case.green 0", "config caseWeights.grass_case.blue 0",
                "config caseWeights.grass_case.purple 0", "config caseWeights.grass_case.pink 0");
        RandomSource random = RandomSource.create(1);
        for (int i = 0; i < 20; i++) assertEquals(Quality.RED, SelbeZoConfig.roll(CaseType.GRASS, random));
        // Editor weights with all 10000 on gold take over from the config.
        CatalogEditor.applyAll(Map.of(), Map.of(), Map.of(CaseType.GRASS, new int[]{0, 0, 0, 0, 0, 10_000}), Map.of());
        for (int i = 0; i < 20; i++) assertEquals(Quality.GOLD, SelbeZoConfig.roll(CaseType.GRASS, random));
        // With every weight 0 the case's built-in odds decide.
        CatalogEditor.applyAll(Map.of(), Map.of(), Map.of(CaseType.GRASS, new int[6]), Map.of());
        for (int seed = 0; seed < 20; seed++) {
            // Both sides use the same seed, so they draw the same first number and must pick the
            // same quality.
            assertEquals(CaseType.GRASS.roll(RandomSource.create(seed).nextInt(10_000)),
                    SelbeZoConfig.roll(CaseType.GRASS, RandomSource.create(seed)));
        }
    }

    @Test
    void clientStateDropsBadEntries() {
        ResourceLocation stick = ResourceLocation.withDefaultNamespace("stick");
        ResourceLocation bread = ResourceLocation.withDefaultNamespace("bread");
        // The payload mixes valid and invalid values; the asserts below show which ones
        // ClientCatalogState keeps.
        ClientCatalogState.apply(new CatalogSyncPayload(
                List.of(new CatalogSyncPayload.Entry(stick, true, false, false, 1, 5),
                        new CatalogSyncPayload.Entry(bread, true, false, false, 1, 6)),
                Map.of(stick, 5, bread, 6), Map.of(stick, 0, bread, 4),
                Map.of("grass_case", new int[]{0, 0, 0, 0, 0, 10_000}, "iron_case", new int[]{10_000}, "no_case", new int[6]),
                Map.of("grass_case", 100, "iron_case", 101, "no_case", 50)));
        assertEquals(List.of(Items.STICK), ClientCatalogState.entries(PoolType.ALL).stream().map(e -> e.item()).toList());
        assertEquals(Map.of(stick, Quality.GOLD), ClientCatalogState.qualityOverrides());
        assertEquals(Map.of(stick, PoolType.ALL), ClientCatalogState.poolOverrides());
        // iron_case's one-value array and the unknown no_case are dropped, leaving GRASS.
        assertEquals(List.of(CaseType.GRASS), List.copyOf(ClientCatalogState.weightOverrides().keySet()));
        assertEquals(10_000, ClientCatalogState.weight(CaseType.GRASS, Quality.GOLD));
        // With no valid synced weights, IRON reports a value not taken from the payload.
        assertEquals(7_000, ClientCatalogState.weight(CaseType.IRON, Quality.GREEN));
        assertEquals(Map.of(CaseType.GRASS, 100), ClientCatalogState.enchantOverrides());
        // The out-of-range 101 for iron_case is dropped, so its percent also comes from outside
        // the payload.
        assertEquals(25, ClientCatalogState.enchantPercent(CaseType.IRON));
    }
}
