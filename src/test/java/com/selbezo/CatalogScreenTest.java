/*
 * Drives the catalog screen through scripted commands, clicks and key presses, and checks the
 * drawn texts, card labels and pixels. The tests cover browsing a case's pool and creative-only
 * editing of qualities, rates, enchant chance and custom items. They also cover saving through the
 * catalog_edit packet, the unsaved-changes and reset dialogs, and edits lasting into a second game
 * process.
 */
package com.selbezo;

import com.selbezo.catalog.CatalogEditor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The catalog screen at 427 x 240: cards of 36 x 44 every 38 / 46 px from (24, 52), ten a row;
 * edit footer rows at y 202 (Add Item 98, Rates 166, Save 216, Reset All 260) and 220 (Custom 130,
 * Enchant 210); the Edit toggle at x 383-419, y 6-20; dialogs centred as CatalogScreen lays them out.
 */
class CatalogScreenTest extends HostTestBase {
    /**
     * The card labels in Quality order; cards(int...) maps its i-th count to the i-th label.
     */
    private static final List<String> QUALITIES = List.of("Green", "Blue", "Purple", "Pink", "Red", "Gold");

    /** Opens the grass case's catalog from the inventory after the given commands. */
    private void open(String... setup) {
        run(setup);
        // Slot 0 then holds the grass case, and X over it opens its catalog.
        run("give mc_box:grass_case 16", "open inventory", "hover 0", "key X");
    }

    /** The quality labels of the drawn cards, in order. */
    private List<String> cards() {
        return texts().stream().filter(QUALITIES::contains).toList();
    }

    /** Labels for the given count of cards of each quality, lowest first. */
    private static List<String> cards(int... counts) {
        List<String> labels = new ArrayList<>();
        // For example, cards(0, 6, 7, 7) gives six Blue, seven Purple and seven Red labels.
        for (int i = 0; i < counts.length; i++) labels.addAll(Collections.nCopies(counts[i], QUALITIES.get(i)));
        return labels;
    }

    @Test
    void inspectShowsTheCasePool() {
        // X over the stick in slot 1 opens nothing, as the next line checks.
        run("give mc_box:grass_case", "give stick", "open inventory", "hover 1", "key X");
        assertEquals(List.of("[screen] InventoryScreen"), run("screen"));
        assertEquals(List.of("[screen] CatalogScreen"), run("hover 0", "key X"));
        // After the title come the first two percents, 90 and 9.
        assertEquals(List.of("Grass Case Contents", "90", "9"), texts().subList(0, 3));
        // The first view shows 7 Green, 9 Blue and 4 Purple cards.
        assertEquals(cards(7, 9, 4), cards());
        assertEquals("31 items", texts().getLast());
        // The bar's last pixels are pink then red; gold, at weight 0, is not drawn.
        List<Integer> bar = new ArrayList<>();
        // Reads row 27 across the bar, masking off alpha so the values compare with Quality
        // colours.
        for (int x = 16; x < 427; x++) bar.add(host.lastFrame().image().getRGB(x, 27) & 0xFFFFFF);
        assertTrue(bar.contains(Quality.PINK.color()) && bar.contains(Quality.RED.color()), bar.toString());
        assertFalse(bar.contains(Quality.GOLD.color()), bar.toString());
        run("hover 30 60");
        assertTrue(texts().contains("Leather Helmet"));
        run("scroll 5 150 -1");
        assertEquals(cards(0, 6, 7, 7), cards());
        // DOWN moves the view one step further, and UP returns to the same view as before.
        run("key DOWN");
        assertEquals(cards(0, 0, 3, 7, 1), cards());
        run("key UP");
        assertEquals(cards(0, 6, 7, 7), cards());
        assertEquals(List.of("[screen] InventoryScreen"), run("key ESCAPE"));
    }

    @Test
    void creativeEditsAreSavedAndUsed() {
        open("creative on");
        run("click 400 12", "click 42 74", "click 260 81", // Edit; first card (Leather Helmet) to Red
                "click 80 74", "click 260 81", "click 80 74 1", // second card to Red, then reset
                "click 120 208", "type sti", "key BACKSPACE", "type ick", "click 287 62", "click 200 103", // add Stick as Gold
                "click 188 208", "click 257 48", "click 349 187", "click 253 226"); // Green +10 = 100%, OK; enchant editor
        for (int i = 0; i < 8; i++) run("click 249 114"); // +10 up to 100%
        run("click 213 158");
        // Save sends the edit packet to the server first.
        assertTrue(run("click 235 208").getFirst().startsWith("[packet] mc_box:catalog_edit to server"));
        run("scroll 5 150 -5");
        // Green's rate is now 100 after the rates dialog.
        assertEquals("100", texts().get(1));
        assertEquals(cards(0, 0, 2, 7, 2, 1), cards());
        // One more than before: the added Stick.
        assertEquals("32 items", texts().getLast());
        // Sneaking use opens the whole stack of 16; every result must be enchanted at the 100%
        // chance and Green at the 100% rate.
        run("seed 1", "sneak on", "use");
        for (int i = 1; i <= 16; i++) {
            assertTrue(slot(i).isEnchanted(), slot(i).toString());
            assertTrue(slot(i).get(DataComponents.CUSTOM_DATA).toString().contains("GREEN"));
        }
    }

    @Test
    void survivalCannotEdit() {
        open();
        // Survival players get no Edit button.
        assertFalse(texts().contains("Edit"));
        // The edit is made in creative, and creative is switched off before saving, so the packet
        // is still sent but the server stores nothing.
        run("creative on", "click 400 12", "click 42 74", "click 292 81", "creative off");
        List<String> saved = run("click 235 208");
        assertEquals(1, saved.size(), saved.toString());
        assertTrue(saved.getFirst().startsWith("[packet] mc_box:catalog_edit to server"));
        assertTrue(CatalogEditor.allOverrides().isEmpty());
    }

    @Test
    void savedEditsLastIntoANewRun() throws Exception {
        open("creative on");
        run("click 400 12", "click 42 74", "click 292 81", "click 188 208"); // Leather Helmet to Gold; rates
        for (int i = 0; i < 10; i++) run("click 257 158"); // Gold +10 up to 100%
        run("click 349 187", "click 235 208");
        // A second game process shares GAME_DIR, so it reads the editor file the first run saved.
        Path script = GAME_DIR.resolve("second-run.txt");
        Path shot = GAME_DIR.toAbsolutePath().resolve("second-run.png");
        Files.writeString(script, String.join("\n", "creative on", "seed 1", "give mc_box:grass_case", "use", "inventory",
                "open inventory", "hover 0", "key X", "screenshot " + shot));
        // Runs the same host main class on the current class path, with the script path as its
        // argument.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.neoforged.host.Host", "--gameDir", GAME_DIR.toString(),
                script.toString()).redirectErrorStream(true).start();
        String out = new String(game.getInputStream().readAllBytes());
        // The child must exit with 0; its output is shown if it does not.
        assertEquals(0, game.waitFor(), out);
        // The helmet rolled from the case was edited to Gold, and the rates made Gold certain.
        assertTrue(out.lines().anyMatch(l -> l.startsWith("[inventory] 1: minecraft:leather_helmet ") && l.contains("GOLD")), out);
        // The new run's client got the saved rates at login: the bar is all gold.
        assertEquals(Quality.GOLD.color(), ImageIO.read(shot.toFile()).getRGB(100, 28) & 0xFFFFFF);
    }

    @Test
    void reloadSyncsTheServerConfig() {
        open();
        run("config caseWeights.grass_case.green 0");
        // The client keeps showing the old rates until a reload syncs the changed server config.
        assertEquals(List.of("90", "9"), texts().subList(1, 3));
        run("reload");
        assertEquals(List.of("90", "8"), texts().subList(1, 3));
        // The bar's left end is now blue.
        assertEquals(Quality.BLUE.color(), host.lastFrame().image().getRGB(30, 28) & 0xFFFFFF);
    }

    @Test
    void exitAndResetDialogs() {
        open("creative on");
        run("click 400 12", "click 42 74", "click 292 81", "key ESCAPE");
        assertTrue(texts().contains("Unsaved Changes"));
        run("click 295 143"); // Cancel
        // Cancel keeps editing, with the unsaved Gold edit in place.
        assertEquals(List.of("Editing Grass Case", "Gold"), List.of(texts().getFirst(), cards().getFirst()));
        run("key ESCAPE", "click 213 143"); // Discard
        assertEquals(List.of("Grass Case Contents", "Green"), List.of(texts().getFirst(), cards().getFirst()));
        run("click 400 12", "click 42 74", "click 292 81", "key ESCAPE", "click 131 143"); // Save
        // Save from the dialog stores the edit on the server.
        assertEquals(Quality.GOLD, CatalogEditor.getOverride(Items.LEATHER_HELMET));
        run("click 400 12", "click 294 208", "click 256 143"); // Reset All, Cancel
        assertEquals(Quality.GOLD, CatalogEditor.getOverride(Items.LEATHER_HELMET));
        run("click 294 208", "click 170 143"); // Reset All, Reset
        assertTrue(CatalogEditor.allOverrides().isEmpty());
        assertEquals("Green", cards().getFirst());
    }

    @Test
    void ratesMustTotalHundred() {
        open("creative on");
        run("click 400 12", "click 188 208", "click 191 48", "click 211 48", "click 233 48"); // Green -, +, +5
        // Only percent labels are kept, in Quality order.
        assertEquals(List.of("95%", "5%", "0%", "0%", "0%", "0%"), texts().stream().filter(t -> t.matches("\\d+%")).toList());
        run("click 69 187"); // Reset
        assertTrue(texts().containsAll(List.of("90%", "9%", "1%", "Total: 100%")));
        for (String quality : QUALITIES) run("config caseWeights.grass_case." + quality.toLowerCase() + " 0");
        // With every config weight 0 after reload, the rates dialog totals 0% and OK refuses.
        run("reload", "click 349 187"); // OK at 0%
        assertTrue(texts().containsAll(List.of("Total: 0%", "Rates must total 100%")));
        // Escape leaves the dialog; with no valid edit, Save sends no packet.
        assertEquals(List.of(), run("key ESCAPE", "click 235 208")); // Save sends nothing
    }

    @Test
    void enchantEditorAndCustomItems() {
        open("creative on");
        // These buttons step the enchant chance from 25 to 35.
        run("click 400 12", "click 253 226", "click 165 114", "click 193 114", "click 221 114", "click 249 114", "click 249 114");
        assertTrue(texts().contains("Current: 35%"));
        run("click 213 138"); // Reset
        assertTrue(texts().contains("Current: 25%"));
        // The added Stick shows up in the custom view.
        run("click 213 158", "click 120 208", "type stick", "click 200 103", "click 167 226"); // OK; add Stick; custom view
        assertTrue(texts().contains("Custom items: 1"));
        run("click 55 70"); // its ✖
        // Removing it empties the custom list, and the count falls back to 31.
        assertTrue(texts().containsAll(List.of("Custom (0)", "31 items")));
    }
}
