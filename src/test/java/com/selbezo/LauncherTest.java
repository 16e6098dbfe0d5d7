/*
 * Checks the mod as the host launcher loads it: the order of its creative tab entries, how far
 * cases and keys stack, a case tooltip built from the lang file, and how the config command sets
 * and refuses values. Results are read from printed output lines and inventory slots.
 */
package com.selbezo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.host.Host;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The start: the mod as the host loads it, its items, their tooltips and the config. */
class LauncherTest extends HostTestBase {
    @Test
    void combatTabListsCasesInOrderThenKeys() {
        List<String> expected = new ArrayList<>();
        // Expected order: every CaseType in declaration order, then the seven keys from dirt to
        // cake.
        for (CaseType type : CaseType.values()) expected.add("mc_box:" + type.id());
        Stream.of("dirt", "iron", "gold", "diamond", "netherite", "dragon", "cake").forEach(key -> expected.add("mc_box:" + key + "_key"));
        // No command in this test prints the tab listing, so it is searched for in the whole
        // output.
        String line = Host.OUTPUT.stream().filter(l -> l.startsWith("[creative tab] minecraft:combat: ")).findFirst().orElseThrow();
        assertEquals(String.join(", ", expected), line.substring("[creative tab] minecraft:combat: ".length()));
    }

    @Test
    void givenCasesStackTo16AndKeysTo64() {
        // Giving 17 cases and 65 keys overflows each stack by one, so a full stack and a leftover
        // of 1 alternate: 16 then 1 for the cases in slots 0–19, and 64 then 1 for the keys from
        // slot 20.
        ModItems.CASES.values().forEach(item -> run("give " + BuiltInRegistries.ITEM.getKey(item.get()) + " 17"));
        ModItems.KEYS.values().forEach(item -> run("give " + BuiltInRegistries.ITEM.getKey(item.get()) + " 65"));
        for (int i = 0; i < 20; i += 2) {
            assertEquals(16, slot(i).getCount());
            assertEquals(1, slot(i + 1).getCount());
        }
        for (int i = 20; i < 34; i += 2) {
            assertEquals(64, slot(i).getCount());
            // (i - 20) / 2 maps each full key stack to its place in KEYS order; for example, slot
            // 24 maps to index 2.
            assertEquals(ModItems.KEYS.values().stream().toList().get((i - 20) / 2).get(), slot(i).getItem());
        }
    }

    @Test
    void caseTooltipNamesItsKeyFromTheLangFile() {
        List<String> lines = run("give mc_box:gold_weapon_case", "tooltip 0");
        assertEquals(List.of("[tooltip] Gold Weapon Case", "[tooltip] Needs: Gold Key"), lines.subList(1, 3));
        assertEquals(5, lines.size());
        assertTrue(lines.stream().noneMatch(line -> line.contains("mc_box.")), lines.toString());
    }

    @Test
    void configValuesAreSetByPathAndRefusedOutOfRange() {
        run("config opening.maximumBatchSize 8", "config animation.durationSeconds 2.5");
        assertEquals(8, SelbeZoConfig.MAX_BATCH_OPEN.get());
        assertEquals(2500, SelbeZoClientConfig.animationDurationMs());

        // An over-range batch size, an unknown path and a non-boolean value are each refused, and
        // the earlier values stay in place.
        List<String> refused = run("config opening.maximumBatchSize 65", "config opening.nothing 1", "config loot.cakeCaseMatchesIron maybe");
        assertEquals(3, refused.stream().filter(line -> line.startsWith("[config] refused")).count(), refused.toString());
        assertEquals(8, SelbeZoConfig.MAX_BATCH_OPEN.get());
        assertTrue(SelbeZoConfig.CAKE_CASE_MATCHES_IRON.get());
    }
}
