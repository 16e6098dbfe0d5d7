/*
 * Checks that data-pack overrides and mc_box item tags reach the catalog the client holds. Each
 * test writes pack files into a temporary folder and loads them with the launcher's datapack or
 * reload command. It then looks items up in ClientCatalogState's pools through entry, where a null
 * result means the item is not in that pool.
 */
package com.selbezo;

import com.selbezo.catalog.CatalogEntry;
import com.selbezo.client.ClientCatalogState;

import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Item overrides and mc_box item tags from a data pack, as the player's synced catalog shows them. */
class DataPackOverridesTest extends HostTestBase {
    @TempDir
    Path pack;

    /** The player's catalog entry for that item in that pool, or null. */
    private static CatalogEntry entry(PoolType pool, String id) {
        // Linear scan that matches each entry's registry key string, such as "minecraft:stick",
        // against the id; an item absent from the pool gives null, which the tests use to prove
        // removal.
        return ClientCatalogState.entries(pool).stream()
                .filter(e -> BuiltInRegistries.ITEM.getKey(e.item()).toString().equals(id)).findFirst().orElse(null);
    }

    @Test
    void itemOverridesChangeTheSyncedCatalog() throws Exception {
        // Read before the pack loads, so the offset is checked as a difference rather than against
        // a fixed score.
        double swordScore = entry(PoolType.WEAPON, "minecraft:iron_sword").score();
        writePackFile(pack, "x/mc_box_overrides/items.json", """
                {"items": {"minecraft:stick": {"category": "weapon", "quality": "blue"},
                 "minecraft:iron_sword": {"score_offset": 10}, "minecraft:diamond_sword": {"category": "excluded"}}}""");
        // The datapack command must print a catalog_sync packet sent to the client, so the lookups
        // below see the new catalog.
        assertTrue(run("datapack " + pack).stream().anyMatch(line -> line.startsWith("[packet] mc_box:catalog_sync to client")));
        assertEquals(Quality.BLUE, entry(PoolType.WEAPON, "minecraft:stick").quality());
        // The iron sword entry sets only an offset, so the sword stays in the weapon pool with its
        // old score plus 10; the 1e-9 delta absorbs double rounding.
        assertEquals(swordScore + 10, entry(PoolType.WEAPON, "minecraft:iron_sword").score(), 1e-9);
        assertNull(entry(PoolType.WEAPON, "minecraft:diamond_sword"));
    }

    @Test
    void categoriesFixThePools() throws Exception {
        writePackFile(pack, "x/mc_box_overrides/items.json", """
                {"items": {"minecraft:stick": {"category": "both"}, "minecraft:bread": {"category": "weapon"},
                 "minecraft:iron_sword": {"category": "food"}}}""");
        run("datapack " + pack);
        assertTrue(entry(PoolType.WEAPON, "minecraft:stick") != null && entry(PoolType.EQUIPMENT, "minecraft:stick") != null);
        assertTrue(entry(PoolType.WEAPON, "minecraft:bread") != null && entry(PoolType.FOOD, "minecraft:bread") == null);
        // A food category puts the sword in the food pool and keeps it out of the ALL pool.
        assertTrue(entry(PoolType.FOOD, "minecraft:iron_sword") != null && entry(PoolType.ALL, "minecraft:iron_sword") == null);
    }

    @Test
    void itemTagsChangeThePoolsOnEachReload() throws Exception {
        writePackFile(pack, "mc_box/tags/item/weapons.json", "{\"values\": [\"minecraft:stick\"]}");
        writePackFile(pack, "mc_box/tags/item/equipment.json", "{\"values\": [\"minecraft:diamond\"]}");
        writePackFile(pack, "mc_box/tags/item/foods.json", "{\"values\": [\"minecraft:netherite_scrap\"]}");
        writePackFile(pack, "mc_box/tags/item/excluded.json", "{\"values\": [\"minecraft:iron_sword\"]}");
        run("datapack " + pack);
        assertTrue(entry(PoolType.WEAPON, "minecraft:stick") != null && entry(PoolType.EQUIPMENT, "minecraft:diamond") != null);
        assertTrue(entry(PoolType.FOOD, "minecraft:netherite_scrap") != null && entry(PoolType.WEAPON, "minecraft:iron_sword") == null);
        // Emptying the weapons tag and running reload checks that tags are read again on each
        // reload, not only when the pack is first added.
        writePackFile(pack, "mc_box/tags/item/weapons.json", "{\"values\": []}");
        run("reload");
        assertNull(entry(PoolType.WEAPON, "minecraft:stick"));
    }
}
