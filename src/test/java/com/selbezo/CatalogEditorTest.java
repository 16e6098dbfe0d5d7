/*
 * Tests that CatalogEditor writes its edits to a file in a temporary directory and reads them back
 * at the next init. It also tests that invalid entries are dropped one at a time while valid ones
 * are kept.
 */
package com.selbezo;

import com.selbezo.catalog.CatalogEditor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The server's stored editor edits: the file they live in and the answers the config relies on. */
class CatalogEditorTest extends HostTestBase {
    private static final ResourceLocation STICK = ResourceLocation.withDefaultNamespace("stick");

    @TempDir
    Path dir;

    @AfterEach
    void backToTheGameFolder() {
        // Points the editor back at the real config folder, so later tests do not read or write
        // the temporary directory that JUnit removes.
        CatalogEditor.init(FMLPaths.CONFIGDIR.get());
    }

    @Test
    void editsSurviveANewInitFromTheirFile() {
        CatalogEditor.init(dir);
        int[] weights = {5000, 5000, 0, 0, 0, 0};
        CatalogEditor.applyAll(Map.of(STICK, Quality.RED), Map.of(STICK, PoolType.WEAPON),
                Map.of(CaseType.IRON, weights), Map.of(CaseType.IRON, 40));
        // Changed after applyAll to show that the stored weights were copied and are unaffected.
        weights[0] = 1;

        // A new init reloads from disk, so each check below reads what save wrote.
        CatalogEditor.init(dir);
        assertEquals(Quality.RED, CatalogEditor.getOverride(STICK));
        assertEquals(Map.of(STICK, PoolType.WEAPON), CatalogEditor.allPoolOverrides());
        assertArrayEquals(new int[]{5000, 5000, 0, 0, 0, 0}, CatalogEditor.allWeightOverrides().get(CaseType.IRON));
        assertEquals(5000, CatalogEditor.getWeight(CaseType.IRON, Quality.GREEN));
        assertEquals(40, CatalogEditor.getEnchantPercent(CaseType.IRON));
        // GRASS was never edited, so both lookups answer -1.
        assertEquals(-1, CatalogEditor.getWeight(CaseType.GRASS, Quality.GREEN));
        assertEquals(-1, CatalogEditor.getEnchantPercent(CaseType.GRASS));

        // Applying empty maps clears all edits and rewrites the file, so the next init finds none.
        CatalogEditor.applyAll(Map.of(), Map.of(), Map.of(), Map.of());
        CatalogEditor.init(dir);
        assertNull(CatalogEditor.getOverride(STICK));
        assertEquals(-1, CatalogEditor.getWeight(CaseType.IRON, Quality.GREEN));
    }

    @Test
    void entriesThatDontLoadAreSkipped() throws IOException {
        Files.writeString(dir.resolve("mc_box_catalog_editor.json"), """
                {"qualities": {"minecraft:stick": "blue", "minecraft:bread": "shiny"},
                 "pools": {"minecraft:stick": "nowhere"},
                 "weights": {"grass_case": [10000, 0], "iron_case": [0, 10000, 0, 0, 0, 0], "no_case": [10000, 0, 0, 0, 0, 0],
                             "gold_weapon_case": [90, 9, 1, 0, 0, 0], "diamond_weapon_case": [20000, -10000, 0, 0, 0, 0]},
                 "enchant": {"iron_case": 101, "gold_weapon_case": 30}}""");
        CatalogEditor.init(dir);
        // bread is dropped because "shiny" names no Quality.
        assertEquals(Map.of(STICK, Quality.BLUE), CatalogEditor.allOverrides());
        // The only pool entry names no PoolType.
        assertEquals(Map.of(), CatalogEditor.allPoolOverrides());
        // Only iron_case survives: grass_case is too short, no_case is unknown, gold_weapon_case
        // totals 100, and diamond_weapon_case has out-of-range values.
        assertEquals(1, CatalogEditor.allWeightOverrides().size());
        assertEquals(10000, CatalogEditor.getWeight(CaseType.IRON, Quality.BLUE));
        // 101 is above the allowed 100, so only gold_weapon_case's 30 loads.
        assertEquals(Map.of(CaseType.GOLD_WEAPON, 30), CatalogEditor.allEnchantOverrides());
    }
}
