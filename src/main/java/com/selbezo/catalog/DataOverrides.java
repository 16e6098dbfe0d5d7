/*
 * Loads item and loot-table overrides from data pack JSON each time resources reload, and serves
 * them to lookups by item or table id. apply collects valid entries into fresh maps through
 * readItems and readLootTables, then publishes both maps. A bad file, section or entry is logged
 * and skipped without stopping the rest. item and lootTier only read the published maps, so they
 * see the set from the last completed reload, or nothing before the first.
 */
package com.selbezo.catalog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selbezo.Quality;
import com.selbezo.SelbeZo;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;

/**
 * Data pack overrides from data/<namespace>/mc_box_overrides/*.json. Files are applied in id order,
 * so a later file replaces an earlier file's entry for the same item or loot table.
 */
public final class DataOverrides extends SimpleJsonResourceReloadListener {
    /**
     * The single listener to register for resource reloads; its static fields hold what it loaded.
     */
    public static final DataOverrides INSTANCE = new DataOverrides();

    private static final ItemOverride DEFAULT = new ItemOverride(Category.AUTO, null, 0);
    /**
     * The only tier strings accepted; any other value is skipped at load.
     */
    private static final List<String> LOOT_TIERS = List.of("common", "mid", "high", "disabled");

    /** Replaced as a whole after each reload, so readers never see a half-loaded set. */
    private static volatile Map<ResourceLocation, ItemOverride> items = Map.of();
    private static volatile Map<ResourceLocation, String> lootTables = Map.of();

    private DataOverrides() {
        // Gson parses each file, and the string names the folder to scan under each namespace.
        super(new Gson(), "mc_box_overrides");
    }

    /** Never null; items without an override get AUTO, no quality and a zero offset. */
    public static ItemOverride item(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // A null registry key answers DEFAULT, like a missing entry.
        ItemOverride override = id == null ? null : items.get(id);
        return override == null ? DEFAULT : override;
    }

    /** "common", "mid", "high", "disabled", or null when the table has no override. */
    public static String lootTier(ResourceLocation table) {
        return table == null ? null : lootTables.get(table);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        Map<ResourceLocation, ItemOverride> newItems = new HashMap<>();
        Map<ResourceLocation, String> newLootTables = new HashMap<>();
        // Sorting by the id string, for example a:z before b:a, fixes the order whatever the map's
        // iteration order; since later puts win, it decides which file's entry survives.
        List<ResourceLocation> order = files.keySet().stream()
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .toList();
        for (ResourceLocation file : order) {
            JsonElement root = files.get(file);
            if (root == null || !root.isJsonObject()) {
                SelbeZo.LOGGER.warn("Skipping MC Box override file {}: not a JSON object", file);
                continue;
            }
            // Both sections are optional and read independently, so a bad items section does not
            // stop loot_tables.
            readItems(file, root.getAsJsonObject().get("items"), newItems);
            readLootTables(file, root.getAsJsonObject().get("loot_tables"), newLootTables);
        }
        // Published only after every file is read; the old maps stay visible until this point.
        items = Collections.unmodifiableMap(newItems);
        lootTables = Collections.unmodifiableMap(newLootTables);
        // The file count includes any files skipped above.
        SelbeZo.LOGGER.info("MC Box data overrides loaded: {} items, {} loot tables from {} files",
                newItems.size(), newLootTables.size(), files.size());
    }

    private static void readItems(ResourceLocation file, JsonElement section,
                                  Map<ResourceLocation, ItemOverride> out) {
        if (section == null) return;
        if (!section.isJsonObject()) {
            SelbeZo.LOGGER.warn("Skipping \"items\" in MC Box override file {}: not a JSON object", file);
            return;
        }
        for (var entry : section.getAsJsonObject().entrySet()) {
            ResourceLocation id = ResourceLocation.tryParse(entry.getKey());
            // A non-object value, or an object with any invalid field, becomes null and the entry
            // is skipped.
            ItemOverride override = entry.getValue().isJsonObject()
                    ? parseItem(entry.getValue().getAsJsonObject())
                    : null;
            if (id == null || override == null) {
                SelbeZo.LOGGER.warn("Skipping item override {} in {}: {}", entry.getKey(), file, entry.getValue());
                continue;
            }
            // The whole override replaces any earlier one for the id. Fields are not merged, so an
            // entry giving only a quality resets category to AUTO and the offset to 0.
            out.put(id, override);
        }
    }

    /** Null if any present field is invalid. */
    private static ItemOverride parseItem(JsonObject json) {
        // Absent fields take the same values as DEFAULT: AUTO, no quality, offset 0.
        Category category = Category.AUTO;
        if (json.has("category")) {
            // Shares CatalogEditor's parsing, so names must be lower-case strings such as "food".
            category = CatalogEditor.enumValue(Category.class, json.get("category"));
            if (category == null) return null;
        }
        Quality quality = null;
        if (json.has("quality")) {
            quality = CatalogEditor.enumValue(Quality.class, json.get("quality"));
            if (quality == null) return null;
        }
        double offset = 0;
        if (json.has("score_offset")) {
            JsonElement value = json.get("score_offset");
            // Only a JSON number is accepted; a numeric string such as "1.5" makes the whole
            // override null.
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return null;
            offset = value.getAsDouble();
        }
        return new ItemOverride(category, quality, offset);
    }

    private static void readLootTables(ResourceLocation file, JsonElement section, Map<ResourceLocation, String> out) {
        if (section == null) return;
        if (!section.isJsonObject()) {
            SelbeZo.LOGGER.warn("Skipping \"loot_tables\" in MC Box override file {}: not a JSON object", file);
            return;
        }
        for (var entry : section.getAsJsonObject().entrySet()) {
            ResourceLocation id = ResourceLocation.tryParse(entry.getKey());
            JsonElement value = entry.getValue();
            String tier = value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? value.getAsString() : null;
            // Tier strings are compared exactly, so "Mid" is rejected.
            if (id == null || tier == null || !LOOT_TIERS.contains(tier)) {
                SelbeZo.LOGGER.warn("Skipping loot table override {} in {}: {}", entry.getKey(), file, value);
                continue;
            }
            // A later file's tier for the same table replaces this one.
            out.put(id, tier);
        }
    }

    /** AUTO leaves the item to detection; EXCLUDED keeps it out of the catalog. */
    public enum Category { AUTO, WEAPON, EQUIPMENT, BOTH, FOOD, EXCLUDED }

    /** A null quality means the computed quality is used. */
    public record ItemOverride(Category category, Quality quality, double scoreOffset) {
    }
}
