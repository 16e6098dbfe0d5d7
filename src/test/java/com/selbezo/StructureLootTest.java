/*
 * Checks which case, if any, the loot modifier adds to generated loot, using the launcher's loot
 * command with a table id and a list of stacks. The helpers read back only the mc_box stacks of
 * one roll, pin tier chances and case distributions through config, and count how many chests in a
 * run got a case. This lets each test check one rule of tiering, chance or case choice.
 */
package com.selbezo;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Cases added to chest loot by the global loot modifier, through the launcher's loot command. */
class StructureLootTest extends HostTestBase {
    private static final String GRASS = "1 mc_box:grass_case", GOLD = "1 mc_box:gold_weapon_case",
            NETHERITE = "1 mc_box:netherite_weapon_case", DRAGON = "1 mc_box:dragon_memorial_case";

    /** The cases one chest of that table with that loot gets ("" for none). */
    private String loot(String table, String items) {
        // The last output line has the form "[loot] table: stacks"; the first ": " follows the
        // table id, since ids such as minecraft:chests/x contain a colon but no following space.
        String line = run("loot " + table + " " + items).getLast();
        return Arrays.stream(line.substring(line.indexOf(": ") + 2).split(", "))
                .filter(stack -> stack.contains("mc_box:")).collect(Collectors.joining(", "));
    }

    /** Chance = the tier's basis points; the common tier gives grass, mid gold weapon, high netherite weapon cases. */
    private void force(int common, int mid, int high) {
        // Multipliers of 1 and no bonus make each tier's chance exactly its basis points, so 10000
        // makes a case certain and 0 rules it out.
        run("config loot.chanceMultiplier 1", "config loot.overallChanceMultiplier 1", "config loot.chanceBonusBasisPoints 0",
                "config loot.commonBasisPoints " + common, "config loot.midBasisPoints " + mid,
                "config loot.highBasisPoints " + high, "config loot.commonDistribution.iron_case 0");
        for (String c : "grass iron gold_equipment".split(" ")) run("config loot.midDistribution." + c + "_case 0");
        for (String c : "grass iron gold_weapon gold_equipment diamond_weapon diamond_equipment netherite_equipment".split(" "))
            run("config loot.highDistribution." + c + "_case 0");
    }

    private int withCase(int chests, String table) {
        int cases = 0;
        // Each chest starts with one bread, so any mc_box stack in the result was added by the
        // modifier.
        for (int i = 0; i < chests; i++) if (!loot(table, "minecraft:bread").isEmpty()) cases++;
        return cases;
    }

    @Test
    void chestGetsOneCaseByTheCommonWeightsAndNoneWithoutChance() {
        // A common chance of 10000 with iron's common weight at 0 makes the dungeon always get a
        // grass case, listed after the bread.
        run("seed 1", "config loot.commonBasisPoints 10000", "config loot.commonDistribution.iron_case 0");
        assertEquals(List.of("[loot] minecraft:chests/simple_dungeon: 3 minecraft:bread, 1 mc_box:grass_case"),
                run("loot minecraft:chests/simple_dungeon minecraft:bread*3"));
        // A multiplier and bonus of 0 bring the chance to zero, so none of 100 chests gets a case.
        run("config loot.chanceMultiplier 0", "config loot.chanceBonusBasisPoints 0");
        assertEquals(0, withCase(100, "minecraft:chests/simple_dungeon"));
    }

    @Test
    void effectiveChanceIsBaseTimesMultiplierPlusBonusTimesOverall() {
        // (2000 × 2 + 1000) × 2 = 10000 basis points, so all 100 chests get a case.
        run("seed 2", "config loot.commonBasisPoints 2000", "config loot.chanceMultiplier 2",
                "config loot.chanceBonusBasisPoints 1000", "config loot.overallChanceMultiplier 2");
        assertEquals(100, withCase(100, "minecraft:chests/simple_dungeon"));
    }

    @Test
    void listedTablesUseTheirTier() {
        // With common at 0 the dungeon gets nothing, while the pyramid (mid), bastion and ancient
        // city (high) and end city (dragon) each get their tier's case; setting mid to 0 then
        // stops only the pyramid.
        force(0, 10000, 10000);
        run("config loot.endDragonBasisPoints 10000");
        assertEquals("", loot("minecraft:chests/simple_dungeon", "minecraft:bread"));
        assertEquals(GOLD, loot("minecraft:chests/desert_pyramid", "minecraft:bread"));
        assertEquals(NETHERITE, loot("minecraft:chests/bastion_treasure", "minecraft:bread"));
        assertEquals(NETHERITE, loot("minecraft:chests/ancient_city", "minecraft:bread"));
        assertEquals(DRAGON, loot("minecraft:chests/end_city_treasure", "minecraft:bread"));
        run("config loot.midBasisPoints 0");
        assertEquals("", loot("minecraft:chests/desert_pyramid", "minecraft:bread"));
        assertEquals(NETHERITE, loot("minecraft:chests/bastion_treasure", "minecraft:bread"));
    }

    @Test
    void excludedTablesAndLootWithACaseGetNothing() {
        force(10000, 10000, 10000);
        // Spawn bonus chests and entity tables get nothing even at full chance, and loot that
        // already holds a case gets no second one.
        assertEquals("", loot("minecraft:chests/spawn_bonus_chest", "minecraft:bread"));
        assertEquals("", loot("minecraft:entities/zombie", "minecraft:bread"));
        assertEquals("[loot] minecraft:chests/simple_dungeon: 1 mc_box:iron_case",
                run("loot minecraft:chests/simple_dungeon mc_box:iron_case").getLast());
    }

    @Test
    void dragonRollReusesTheTriggerRollWithoutTheBonus() {
        force(0, 0, 5000);
        run("seed 3", "config loot.endDragonBasisPoints 5000");
        Set<String> cases = new HashSet<>();
        // At 5000 high and 5000 dragon, 100 end city chests show only no case or the dragon case,
        // never the netherite weapon case.
        for (int i = 0; i < 100; i++) cases.add(loot("minecraft:chests/end_city_treasure", "minecraft:bread"));
        assertEquals(Set.of("", DRAGON), cases);
        // With the dragon chance at 0 and a full bonus, the end city gives the netherite case, so
        // the bonus does not carry the dragon roll.
        run("config loot.highBasisPoints 10000", "config loot.endDragonBasisPoints 0", "config loot.chanceBonusBasisPoints 10000");
        assertEquals(NETHERITE, loot("minecraft:chests/end_city_treasure", "minecraft:bread"));
    }

    @Test
    void unlistedChestsAreTieredByValueWhileAutoDetectIsOn() {
        force(10000, 10000, 10000);
        // With auto-detect on, a vanilla village chest holding three diamonds is tiered mid and an
        // unknown mod table holding bread is tiered common; switching both flags off leaves each
        // without a case.
        assertEquals(GOLD, loot("minecraft:chests/village/village_armorer", "minecraft:diamond*3"));
        assertEquals(GRASS, loot("examplemod:chests/cache", "minecraft:bread"));
        run("config loot.autoDetectVanillaChests false", "config loot.autoDetectModStructures false");
        assertEquals("", loot("minecraft:chests/village/village_armorer", "minecraft:diamond*3"));
        assertEquals("", loot("examplemod:chests/cache", "minecraft:bread"));
    }

    @Test
    void lootValueBands() {
        force(10000, 10000, 10000);
        String table = "examplemod:chests/cache";
        // A single stick moves each pair across a band: two diamonds with 13 sticks stay common
        // and with 14 go mid; three diamonds, a scrap and 19 sticks give mid, and 20 sticks give
        // high.
        assertEquals(GRASS, loot(table, "minecraft:diamond*2 minecraft:stick*8 minecraft:stick*5"));
        assertEquals(GOLD, loot(table, "minecraft:diamond*2 minecraft:stick*8 minecraft:stick*6"));
        assertEquals(GOLD, loot(table, "minecraft:diamond*3 minecraft:netherite_scrap minecraft:stick*8 minecraft:stick*8 minecraft:stick*3"));
        assertEquals(NETHERITE, loot(table, "minecraft:diamond*3 minecraft:netherite_scrap minecraft:stick*8 minecraft:stick*8 minecraft:stick*4"));
        assertEquals(NETHERITE, loot(table, "minecraft:enchanted_golden_apple minecraft:enchanted_golden_apple"));
    }

    @Test
    void weightedPickFallbacks() {
        force(10000, 10000, 10000);
        // With the gold weapon's mid weight at 0 and the low-tier multiplier at 0, the pyramid
        // still yields one of the gold cases and the dungeon still yields a grass case.
        run("config loot.midDistribution.gold_weapon_case 0", "config loot.lowTierCaseWeightMultiplier 0");
        assertTrue(loot("minecraft:chests/desert_pyramid", "minecraft:bread").matches("1 mc_box:gold_(weapon|equipment)_case"));
        assertEquals(GRASS, loot("minecraft:chests/simple_dungeon", "minecraft:bread"));
        // A very large cake weight does not win while cakeCaseMatchesIron is on; turning it off
        // with grass at 0 makes the cake case the pick.
        run("config loot.lowTierCaseWeightMultiplier 1", "config loot.commonDistribution.cake_case 1000000");
        assertEquals(GRASS, loot("minecraft:chests/simple_dungeon", "minecraft:bread"));
        run("config loot.cakeCaseMatchesIron false", "config loot.commonDistribution.grass_case 0");
        assertEquals("1 mc_box:cake_case", loot("minecraft:chests/simple_dungeon", "minecraft:bread"));
    }

    @Test
    void lootTableOverridesSetTheTier(@TempDir Path pack) throws Exception {
        // The overrides make the dungeon high, disable the pyramid, tier a zombie entity table mid
        // and make the end city high. The zombie table then gives a gold case, and the end city
        // gives the netherite case despite a full dragon chance.
        writePackFile(pack, "x/mc_box_overrides/tables.json", """
                {"loot_tables": {"minecraft:chests/simple_dungeon": "high", "minecraft:chests/desert_pyramid": "disabled",
                 "minecraft:entities/zombie": "mid", "minecraft:chests/end_city_treasure": "high"}}""");
        force(10000, 10000, 10000);
        run("config loot.endDragonBasisPoints 10000", "datapack " + pack);
        assertEquals(NETHERITE, loot("minecraft:chests/simple_dungeon", "minecraft:bread"));
        assertEquals("", loot("minecraft:chests/desert_pyramid", "minecraft:bread"));
        assertEquals(GOLD, loot("minecraft:entities/zombie", "minecraft:bread"));
        assertEquals(NETHERITE, loot("minecraft:chests/end_city_treasure", "minecraft:bread"));
    }
}
