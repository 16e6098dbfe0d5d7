/*
 * Checks case opening through the launcher's use command: what a case and key turn into, the
 * ten-tick wait between openings, sneak batches, the config odds and enchanting rules, fallbacks
 * when a quality has no items, and the opening screen's reel, result pages and tooltips. Rewards
 * are recognised by their custom data tags. Helpers pin a case's quality roll, count over-level
 * enchantments, test a pixel for a quality colour and count reward slots.
 */
package com.selbezo;

import com.selbezo.catalog.FoodQualityScorer;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class OpeningTest extends HostTestBase {
    private CompoundTag tag(int slot) {
        // Meant for reward slots: a stack without custom data makes get return null, and this line
        // then throws.
        return slot(slot).get(DataComponents.CUSTOM_DATA).copyTag();
    }

    /** Only this quality is rolled for this case. */
    private void only(String caseId, Quality quality) {
        // Writes one weight per quality, for example caseWeights.grass_case.red 1 and 0 for every
        // other quality, so the roll can only land on the chosen one.
        for (Quality q : Quality.values())
            run("config caseWeights." + caseId + "." + q.name().toLowerCase() + " " + (q == quality ? 1 : 0));
    }

    /** Enchantments of the stack above their maximum level. */
    private long overMax(ItemStack stack) {
        // Counts entries whose level exceeds the enchantment's own maximum; for example, a level
        // VI on a max-V enchantment counts once.
        return EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet().stream()
                .filter(e -> e.getIntValue() > e.getKey().value().getMaxLevel()).count();
    }

    @Test
    void useOpensOneCaseAndWaitsTenTicks() {
        // The case and key land in slots 0 and 1 and the reward in slot 2; the seed fixes the
        // rolls.
        List<String> out = run("seed 1", "give mc_box:grass_case 3", "give mc_box:dirt_key 3", "use");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[packet] mc_box:open_results to client")));
        assertTrue(out.contains("[screen] OpeningScreen"));
        assertEquals(2, slot(0).getCount());
        assertEquals(2, slot(1).getCount());
        CompoundTag tag = tag(2);
        double loss = tag.getDouble("mc_box_initial_loss");
        assertTrue(tag.contains("mc_box_quality"));
        assertEquals(WearTier.fromLoss(loss).name(), tag.getString("mc_box_wear"));
        // Damage is the initial loss fraction times max durability, rounded: a loss of 0.25 on 250
        // durability gives 62.5, stored as 63.
        assertEquals(Math.round(loss * slot(2).getMaxDamage()), slot(2).getDamageValue());
        // A second use before ten ticks have passed sends no packet and consumes nothing.
        assertTrue(run("use").stream().noneMatch(l -> l.startsWith("[packet]")));
        assertEquals(2, slot(0).getCount());
        run("tick 10", "use");
        assertEquals(1, slot(0).getCount());
        assertFalse(slot(3).isEmpty());

        run("give mc_box:cake_case", "give mc_box:cake_key", "select 4", "use");
        tag = tag(4);
        assertTrue(slot(4).has(DataComponents.FOOD) && tag.getBoolean("mc_box_food"));
        assertEquals(FoodQualityScorer.score(slot(4)), tag.getDouble("mc_box_food_score"));
        assertTrue(tag.contains("mc_box_quality"));
    }

    @Test
    void useWithoutKeyNamesTheKey() {
        // Filtering out the dirt key's give line leaves only the case give and the action-bar
        // message naming the missing key.
        assertEquals(List.of("[give] 1 mc_box:iron_case", "[action bar] You need the Iron Key to open this case"),
                run("give mc_box:iron_case", "give mc_box:dirt_key", "use").stream().filter(l -> !l.startsWith("[give] 1 mc_box:dirt")).toList());
        assertEquals(1, slot(0).getCount());
        assertEquals(1, slot(1).getCount());
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void sneakOpensABatch() {
        // Sneaking opens as many cases as the keys allow: 10 cases and 4 keys give 4 rewards and
        // leave 6 cases.
        run("sneak on", "give mc_box:iron_case 10", "give mc_box:iron_key 4", "use");
        assertEquals(List.of(6, 4L), List.of(slot(0).getCount(), rewards()));
        // Now there are 10 cases and 10 keys, but the batch size of 8 caps the opening: 2 cases
        // are left, 4 + 8 = 12 rewards exist, and 2 keys remain in slot 5.
        run("give mc_box:iron_case 4", "give mc_box:iron_key 10", "config opening.maximumBatchSize 8", "tick 10", "use");
        assertEquals(List.of(2, 12L, 2), List.of(slot(0).getCount(), rewards(), slot(5).getCount()));
        // In creative mode the 5 cases open without keys and are not consumed, giving 12 + 5 = 17
        // rewards.
        run("creative on", "give mc_box:grass_case 5", "select 14", "tick 10", "use");
        assertEquals(List.of(5, 17L), List.of(slot(14).getCount(), rewards()));
        host.player().getInventory().clearContent();
        // 2176 stone is 34 stacks of 64, which together with the case and key fills all 36 slots,
        // so the single reward has to be dropped.
        run("creative off", "sneak off", "select 0", "give mc_box:grass_case 2", "give mc_box:dirt_key 2", "give minecraft:stone 2176", "tick 10");
        assertTrue(run("use").stream().anyMatch(l -> l.matches("\\[drop] 1 minecraft:\\w+")));
        assertEquals(List.of(1, 1), List.of(slot(0).getCount(), slot(1).getCount()));
    }

    @Test
    void configSetsOddsAndEnchanting() {
        // At 100% enchanting and 100% curses, every one of the 8 rewards carries a curse.
        run("seed 5", "sneak on", "config opening.enchantedPercent 100", "config opening.cursePercent 100",
                "give mc_box:iron_case 8", "give mc_box:iron_key 8", "use");
        for (int i = 0; i < 8; i++)
            assertTrue(EnchantmentHelper.getEnchantmentsForCrafting(slot(i)).keySet().stream().anyMatch(h -> h.is(EnchantmentTags.CURSE)));
        host.player().getInventory().clearContent();
        only("gold_weapon_case", Quality.RED);
        // With RED pinned and curses off, each reward gets exactly one enchantment above its
        // maximum while allowOneOverlevelEnchantment is left on.
        run("config opening.cursePercent 0", "give mc_box:gold_weapon_case 8", "give mc_box:gold_key 8", "use");
        for (int i = 0; i < 8; i++) {
            assertEquals("RED", tag(i).getString("mc_box_quality"));
            assertEquals(1, overMax(slot(i)));
        }
        // Switching that option off leaves the second batch, expected in slots 8–15, with no
        // enchantment over its maximum.
        run("config opening.allowOneOverlevelEnchantment false", "give mc_box:gold_weapon_case 8", "give mc_box:gold_key 8", "tick 10", "use");
        for (int i = 8; i < 16; i++) assertEquals(0, overMax(slot(i)));
    }

    @Test
    void noEntryOfTheTargetQualityForcesEnchanting() {
        only("gold_weapon_case", Quality.RED);
        run("seed 1", "config opening.enchantedPercent 0", "give mc_box:gold_weapon_case", "give mc_box:gold_key", "use");
        assertTrue(slot(0).isEnchanted());
    }

    @Test
    void undamageableRewardAndFoodFallback() throws Exception {
        Path pack = Files.createTempDirectory("pack");
        // Makes the stick a gold weapon and excludes eight foods; with the grass and cake cases
        // pinned to GOLD, the expected rewards are the stick and bread.
        StringBuilder json = new StringBuilder("{\"items\":{\"minecraft:stick\":{\"category\":\"weapon\",\"quality\":\"gold\"}");
        for (String food : List.of("rotten_flesh", "apple", "cooked_beef", "pumpkin_pie", "golden_carrot", "golden_apple", "enchanted_golden_apple", "cake"))
            json.append(",\"minecraft:").append(food).append("\":{\"category\":\"excluded\"}");
        writePackFile(pack, "t/mc_box_overrides/o.json", json + "}}");
        only("grass_case", Quality.GOLD);
        only("cake_case", Quality.GOLD);
        run("datapack " + pack, "config opening.enchantedPercent 0", "give mc_box:grass_case", "give mc_box:dirt_key", "use");
        // The stick cannot be damaged, so its wear is INDESTRUCTIBLE and its initial loss is
        // stored as -1.0.
        assertEquals(List.of(Items.STICK, "INDESTRUCTIBLE", -1.0),
                List.of(slot(0).getItem(), tag(0).getString("mc_box_wear"), tag(0).getDouble("mc_box_initial_loss")));
        run("give mc_box:cake_case", "give mc_box:cake_key", "select 1", "use");
        // The bread comes back as PINK even though the cake case was pinned to GOLD.
        assertEquals(List.of(Items.BREAD, "PINK"), List.of(slot(1).getItem(), tag(1).getString("mc_box_quality")));
    }

    @Test
    void openingScreenSpinsThenShowsTheResult() {
        List<String> out = run("seed 1", "give mc_box:grass_case", "give mc_box:dirt_key", "use");
        assertTrue(out.contains("[sound] mc_box:ui.case_tick") && texts().contains("Press Space or Esc to skip"));
        BufferedImage image = host.lastFrame().image();
        assertEquals(0xFFFFFFFF, image.getRGB(213, 120));
        assertTrue(IntStream.range(0, 427).anyMatch(x -> card(image, x, 99)));
        // Space stops the reel, plays the stop and reveal sounds, and shows the single result with
        // its name and quality.
        out = run("key SPACE");
        assertTrue(out.containsAll(List.of("[sound] mc_box:ui.case_stop", "[sound] mc_box:ui.case_reveal")));
        assertTrue(texts().containsAll(List.of("Results (1)", "Stone Sword", "Green")));
        run("key ESCAPE");
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void batchResultsHavePagesAndTooltips() {
        run("seed 1", "sneak on", "give mc_box:grass_case 8", "give mc_box:dirt_key 8", "use", "key ENTER");
        assertTrue(texts().contains("Page 1 / 2"));
        BufferedImage image = host.lastFrame().image();
        assertTrue(IntStream.of(92, 155, 218, 281).allMatch(x -> card(image, x, 91)));
        run("key RIGHT");
        assertTrue(texts().contains("Page 2 / 2"));
        run("key LEFT");
        assertTrue(texts().contains("Page 1 / 2"));
        // A scroll of -1 followed by a click at (119, 120) leaves page 2 shown.
        run("scroll 0 0 -1", "click 119 120");
        assertTrue(texts().contains("Page 2 / 2"));
        // substring(10) strips the ten-character "[tooltip] " prefix, so the launcher's tooltip
        // for slot 4 can be matched against the texts drawn on screen.
        assertTrue(texts().containsAll(tooltip(4).stream().map(l -> l.substring(10)).toList()));
    }

    @Test
    void escapeRevealsWhileSpinningAndTheReelRunsItsDuration() {
        only("grass_case", Quality.RED);
        List<String> out = run("give mc_box:grass_case 2", "give mc_box:dirt_key 2", "use", "key ESCAPE");
        // Escape during the spin reveals the result instead of closing, and a pinned RED result
        // plays the rare reveal sound.
        assertTrue(out.contains("[sound] mc_box:ui.case_rare_reveal") && texts().contains("Red"));
        // A second Escape dismisses the result; with a 1 s reel the next opening is still spinning
        // at first and shows its results after 1100 ms.
        run("key ESCAPE", "config animation.durationSeconds 1", "tick 10", "use");
        assertTrue(texts().contains("Press Space or Esc to skip"));
        run("wait 1100");
        assertTrue(texts().contains("Results (1)"));
    }

    @Test
    void rewardTooltips() {
        run("seed 2", "give mc_box:iron_case", "give mc_box:iron_key", "use");
        assertEquals(List.of("[tooltip] Leather Chestplate", "[tooltip] Quality: Green", "[tooltip] Wear: Factory New",
                "[tooltip] Durability lost: 0.41%"), tooltip(0));
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        CustomData.update(DataComponents.CUSTOM_DATA, sword, t -> {
            t.putString("mc_box_quality", "PINK");
            t.putString("mc_box_wear", "MINIMAL_WEAR");
            t.putDouble("mc_box_initial_loss", 0.125);
        });
        host.player().getInventory().setItem(1, sword);
        List<Component> lines = sword.getTooltipLines(Item.TooltipContext.EMPTY, host.player(), TooltipFlag.NORMAL);
        assertEquals(Quality.PINK.formatting(), lines.get(1).color());
        assertEquals("Durability lost: 12.50%", lines.get(3).getString());
        run("give mc_box:cake_case", "give mc_box:cake_key", "select 2", "use");
        assertEquals(List.of("[tooltip] Cake", "[tooltip] Quality: Blue"), tooltip(2));
    }

    /** A card's edge in a quality's colour is drawn at this pixel. */
    private static boolean card(BufferedImage image, int x, int y) {
        return Arrays.stream(Quality.values()).anyMatch(q -> image.getRGB(x, y) == (0xFF000000 | q.color()));
    }

    private List<String> tooltip(int slot) {
        return run("tooltip " + slot).stream().filter(l -> l.startsWith("[tooltip]")).toList();
    }

    private long rewards() {
        // Counts the 36 inventory slots that hold custom data; the counts the tests expect leave
        // the case and key stacks out.
        return IntStream.range(0, 36).filter(i -> slot(i).has(DataComponents.CUSTOM_DATA)).count();
    }
}
