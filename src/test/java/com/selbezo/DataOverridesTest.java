/*
 * Loads two override files from a temporary data pack through the launcher's datapack command,
 * then reads the parsed results back through DataOverrides.item and DataOverrides.lootTier. The
 * expected values show how keys named in both files resolve and what becomes of an unknown
 * category or tier.
 */
package com.selbezo;

import com.selbezo.catalog.DataOverrides;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Reading data-pack override files: every category, a quality, an offset and loot tiers; bad entries are skipped. */
class DataOverridesTest extends HostTestBase {
    @TempDir
    Path pack;

    @Test
    void overrideFilesAreReadWithEachCategoryAndTier() throws IOException {
        // a.json uses each category word once, adds the unknown "sharp", and gives three table
        // tiers, one of which ("epic") is not a tier the later assertions accept.
        writePackFile(pack, "testpack/mc_box_overrides/a.json", """
                {"items": {"minecraft:stick": {"category": "weapon", "quality": "blue", "score_offset": 10},
                           "minecraft:stone": {"category": "equipment"}, "minecraft:diamond": {"category": "both"},
                           "minecraft:apple": {"category": "food"}, "minecraft:bread": {"category": "excluded"},
                           "minecraft:bow": {"category": "auto", "quality": "gold"}, "minecraft:mace": {"category": "sharp"}},
                 "loot_tables": {"minecraft:chests/a": "high", "minecraft:chests/b": "disabled", "minecraft:chests/c": "epic"}}""");
        // b.json names diamond and chests/a again, and the assertions expect its values, FOOD and
        // "mid", in place of a.json's.
        writePackFile(pack, "testpack/mc_box_overrides/b.json", """
                {"items": {"minecraft:diamond": {"category": "food"}}, "loot_tables": {"minecraft:chests/a": "mid"}}""");
        run("datapack " + pack);

        assertEquals(new DataOverrides.ItemOverride(DataOverrides.Category.WEAPON, Quality.BLUE, 10), DataOverrides.item(Items.STICK));
        assertEquals(DataOverrides.Category.EQUIPMENT, DataOverrides.item(Items.STONE).category());
        assertEquals(DataOverrides.Category.FOOD, DataOverrides.item(Items.DIAMOND).category());
        assertEquals(DataOverrides.Category.FOOD, DataOverrides.item(Items.APPLE).category());
        assertEquals(DataOverrides.Category.EXCLUDED, DataOverrides.item(Items.BREAD).category());
        assertEquals(Quality.GOLD, DataOverrides.item(Items.BOW).quality());
        // An unknown category still leaves an override for the item: the expected record is AUTO
        // with no quality and a zero offset.
        assertEquals(new DataOverrides.ItemOverride(DataOverrides.Category.AUTO, null, 0), DataOverrides.item(Items.MACE));
        assertEquals("mid", DataOverrides.lootTier(ResourceLocation.withDefaultNamespace("chests/a")));
        assertEquals("disabled", DataOverrides.lootTier(ResourceLocation.withDefaultNamespace("chests/b")));
        // Unlike "disabled", which is kept as a tier string, "epic" leaves the table with no tier
        // at all.
        assertNull(DataOverrides.lootTier(ResourceLocation.withDefaultNamespace("chests/c")));
    }
}
