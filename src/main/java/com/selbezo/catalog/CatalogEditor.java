/*
 * Holds the catalog editor's edits as one immutable State snapshot and mirrors it to a JSON file:
 * per-item quality and pool overrides, per-case quality weights and per-case enchant chances. init
 * picks the file and loads it, skipping any section or entry that fails validation. applyAll swaps
 * in a whole new snapshot built from the caller's maps and writes it back. Lookups read whichever
 * snapshot is current without locking and answer null, -1 or copies, so callers never hold the
 * stored maps. applyAll only saves once init has set the file; before that, edits live in memory
 * alone.
 */
package com.selbezo.catalog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbezo.CaseType;
import com.selbezo.PoolType;
import com.selbezo.Quality;
import com.selbezo.SelbeZo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Server-side store of the edits made in the catalog screen, kept in one JSON file in the config
 * folder. Read once at init and written after every applyAll.
 */
public final class CatalogEditor {
    private static final String FILE_NAME = "mc_box_catalog_editor.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Readers always see one complete snapshot because writers swap in a new immutable State in a
     * single write. Writers are synchronized, so saves cannot interleave.
     */
    private static volatile State state = State.EMPTY;
    /**
     * Null until init runs; save checks it and writes nothing while it is null.
     */
    private static Path file;

    public static synchronized void init(Path configDir) {
        file = configDir.resolve(FILE_NAME);
        // Reset first, so a missing, malformed or unreadable file leaves no edits from an earlier
        // init; the early returns and the catch all keep this empty state.
        state = State.EMPTY;
        // The file is assigned before this check, so a first applyAll creates it.
        if (!Files.exists(file)) return;
        try {
            // Malformed JSON makes parseString throw a RuntimeException, which the catch below
            // handles, so state stays empty.
            JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            if (!root.isJsonObject()) {
                SelbeZo.LOGGER.warn("Ignoring catalog editor file {}: not a JSON object", file);
                return;
            }
            // load is only reached with an object root; entries it rejects are skipped one by one,
            // so the rest still load.
            state = load(root.getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            SelbeZo.LOGGER.warn("Could not read catalog editor file {}, starting with no edits", file, e);
        }
    }

    /** Replaces every edit with the given snapshot, then saves the file. */
    public static synchronized void applyAll(Map<ResourceLocation, Quality> qualities,
                                             Map<ResourceLocation, PoolType> pools,
                                             Map<CaseType, int[]> weights,
                                             Map<CaseType, Integer> enchants) {
        // Weights and enchants are copied into EnumMaps and each array is cloned, so later changes
        // by the caller leave the stored snapshot as it was, such as setting weights[0] after the
        // call.
        Map<CaseType, int[]> weightCopy = new EnumMap<>(CaseType.class);
        weights.forEach((type, values) -> weightCopy.put(type, values.clone()));
        Map<CaseType, Integer> enchantCopy = new EnumMap<>(CaseType.class);
        enchantCopy.putAll(enchants);
        // The four maps of one new State are published in a single volatile write, so a reader
        // sees either all the old edits or all the new ones.
        state = new State(freeze(new HashMap<>(qualities)), freeze(new HashMap<>(pools)),
                freeze(weightCopy), freeze(enchantCopy));
        // Runs inside the lock, so saves from two applyAll calls cannot overlap.
        save(state);
    }

    public static Quality getOverride(Item item) {
        return getOverride(BuiltInRegistries.ITEM.getKey(item));
    }

    public static Quality getOverride(ResourceLocation id) {
        // A null id answers null, the same as an item with no override.
        return id == null ? null : state.qualities().get(id);
    }

    public static Map<ResourceLocation, Quality> allOverrides() {
        // A fresh HashMap on each call, which the caller may change freely.
        return new HashMap<>(state.qualities());
    }

    public static Map<ResourceLocation, PoolType> allPoolOverrides() {
        return new HashMap<>(state.pools());
    }

    /** Each array is cloned, so callers cannot change the stored weights. */
    public static Map<CaseType, int[]> allWeightOverrides() {
        Map<CaseType, int[]> copy = new EnumMap<>(CaseType.class);
        state.weights().forEach((type, values) -> copy.put(type, values.clone()));
        return copy;
    }

    public static Map<CaseType, Integer> allEnchantOverrides() {
        Map<CaseType, Integer> copy = new EnumMap<>(CaseType.class);
        copy.putAll(state.enchants());
        return copy;
    }

    /** Returns -1 when the case has no edited weights, so the config weight applies. */
    public static int getWeight(CaseType type, Quality quality) {
        int[] values = state.weights().get(type);
        // Arrays are indexed by Quality ordinal, matching the order of the JSON array. With iron
        // weights {5000, 5000, 0, 0, 0, 0}, GREEN at ordinal 0 gives 5000.
        return values == null ? -1 : values[quality.ordinal()];
    }

    /** Returns -1 when the case has no edited enchant chance. */
    public static int getEnchantPercent(CaseType type) {
        Integer percent = state.enchants().get(type);
        return percent == null ? -1 : percent;
    }

    /** The item registry resolves unknown ids to air, so air itself must not count. */
    public static boolean isKnownNonAirItem(ResourceLocation id) {
        return BuiltInRegistries.ITEM.containsKey(id) && BuiltInRegistries.ITEM.get(id) != Items.AIR;
    }

    /**
     * Each of the four sections is read on its own; an entry that fails validation is logged and
     * dropped while the rest of its section still loads.
     */
    private static State load(JsonObject root) {
        Map<ResourceLocation, Quality> qualities = new HashMap<>();
        forEachEntry(root, "qualities", (key, value) -> {
            ResourceLocation id = itemId(key);
            Quality quality = enumValue(Quality.class, value);
            if (id == null || quality == null) {
                SelbeZo.LOGGER.warn("Skipping catalog editor quality {} = {}", key, value);
                return;
            }
            qualities.put(id, quality);
        });
        Map<ResourceLocation, PoolType> pools = new HashMap<>();
        forEachEntry(root, "pools", (key, value) -> {
            ResourceLocation id = itemId(key);
            PoolType pool = enumValue(PoolType.class, value);
            if (id == null || pool == null) {
                SelbeZo.LOGGER.warn("Skipping catalog editor pool {} = {}", key, value);
                return;
            }
            pools.put(id, pool);
        });
        Map<CaseType, int[]> weights = new EnumMap<>(CaseType.class);
        forEachEntry(root, "weights", (key, value) -> {
            // Case keys go through CaseType.findById; an unknown key such as no_case yields null
            // and the entry is skipped.
            CaseType type = CaseType.findById(key);
            int[] values = weightArray(value);
            if (type == null || values == null) {
                SelbeZo.LOGGER.warn("Skipping catalog editor weights {} = {}", key, value);
                return;
            }
            weights.put(type, values);
        });
        Map<CaseType, Integer> enchants = new EnumMap<>(CaseType.class);
        forEachEntry(root, "enchant", (key, value) -> {
            CaseType type = CaseType.findById(key);
            // Only JSON numbers count, so a string such as "40" is rejected.
            Integer percent = isNumber(value) ? value.getAsInt() : null;
            // Bounds are inclusive: 0 and 100 load, while 101 or -1 is skipped.
            if (type == null || percent == null || percent < 0 || percent > 100) {
                SelbeZo.LOGGER.warn("Skipping catalog editor enchant chance {} = {}", key, value);
                return;
            }
            enchants.put(type, percent);
        });
        return new State(freeze(qualities), freeze(pools), freeze(weights), freeze(enchants));
    }

    /**
     * Writes the four sections under the same keys load reads, with enum names in lower case, so
     * valid edits read back the same at the next init.
     */
    private static void save(State snapshot) {
        if (file == null) return;
        JsonObject root = new JsonObject();
        JsonObject qualities = new JsonObject();
        // Item ids are sorted by their string form so the file's order stays stable between saves;
        // the case sections follow CaseType order because their maps are EnumMaps.
        snapshot.qualities().entrySet().stream()
                .sorted(Comparator.comparing(e -> e.getKey().toString()))
                .forEach(e -> qualities.addProperty(e.getKey().toString(), lowerName(e.getValue())));
        JsonObject pools = new JsonObject();
        snapshot.pools().entrySet().stream()
                .sorted(Comparator.comparing(e -> e.getKey().toString()))
                .forEach(e -> pools.addProperty(e.getKey().toString(), lowerName(e.getValue())));
        JsonObject weights = new JsonObject();
        snapshot.weights().forEach((type, values) -> {
            JsonArray array = new JsonArray();
            for (int value : values) array.add(value);
            // Cases are keyed by their id string, the form CaseType.findById resolves when the
            // file is loaded.
            weights.add(type.id(), array);
        });
        JsonObject enchants = new JsonObject();
        snapshot.enchants().forEach((type, percent) -> enchants.addProperty(type.id(), percent));
        root.add("qualities", qualities);
        root.add("pools", pools);
        root.add("weights", weights);
        root.add("enchant", enchants);
        try {
            // Creates the folder if it is missing; a failed write is only logged, and the
            // in-memory edits stay in place.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            SelbeZo.LOGGER.warn("Could not save catalog editor file {}", file, e);
        }
    }

    /**
     * Feeds each key and value of one top-level section to action; a missing section counts as
     * empty, and a non-object section is logged and ignored.
     */
    private static void forEachEntry(JsonObject root, String section,
                                     BiConsumer<String, JsonElement> action) {
        JsonElement element = root.get(section);
        if (element == null) return;
        if (!element.isJsonObject()) {
            SelbeZo.LOGGER.warn("Skipping catalog editor section {}: not a JSON object", section);
            return;
        }
        element.getAsJsonObject().entrySet().forEach(e -> action.accept(e.getKey(), e.getValue()));
    }

    /** Only the id's form is checked: other mods' items are not registered yet when init runs. */
    private static ResourceLocation itemId(String key) {
        return ResourceLocation.tryParse(key);
    }

    /** Null unless the array holds one number 0..10000 per quality, totalling 10000 as the payloads require. */
    private static int[] weightArray(JsonElement value) {
        // Worked cases: [0, 10000, 0, 0, 0, 0] passes; [10000, 0] fails the length check; [90, 9,
        // 1, 0, 0, 0] sums to 100, not 10000; [20000, -10000, 0, 0, 0, 0] sums to 10000 but fails
        // the per-value bound.
        if (!value.isJsonArray()) return null;
        JsonArray array = value.getAsJsonArray();
        if (array.size() != Quality.values().length) return null;
        int[] values = new int[array.size()];
        int total = 0;
        for (int i = 0; i < values.length; i++) {
            if (!isNumber(array.get(i))) return null;
            values[i] = array.get(i).getAsInt();
            // Bounding each value also keeps the running total far from int overflow.
            if (values[i] < 0 || values[i] > 10_000) return null;
            total += values[i];
        }
        return total == 10_000 ? values : null;
    }

    private static boolean isNumber(JsonElement value) {
        return value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber();
    }

    /** The constant whose lower-case name the value holds, or null. */
    static <E extends Enum<E>> E enumValue(Class<E> type, JsonElement value) {
        // Only JSON strings match, and the match is exact: "blue" gives BLUE, while "Blue" or
        // "shiny" give null.
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) return null;
        String name = value.getAsString();
        for (E constant : type.getEnumConstants()) {
            if (lowerName(constant).equals(name)) return constant;
        }
        return null;
    }

    /**
     * Locale.ROOT keeps the lower-casing the same whatever the default locale, so names written by
     * save match in enumValue.
     */
    private static String lowerName(Enum<?> constant) {
        return constant.name().toLowerCase(Locale.ROOT);
    }

    /** Unmodifiable view of a private copy; get(null) returns null instead of throwing. */
    private static <K, V> Map<K, V> freeze(Map<K, V> map) {
        return Collections.unmodifiableMap(map);
    }

    /**
     * The arrays in weights are never handed out directly: allWeightOverrides clones them and
     * getWeight reads single values.
     */
    private record State(Map<ResourceLocation, Quality> qualities, Map<ResourceLocation, PoolType> pools,
                         Map<CaseType, int[]> weights, Map<CaseType, Integer> enchants) {
        /**
         * The starting and reset snapshot; its maps are empty, so lookups before init answer null
         * or -1.
         */
        static final State EMPTY = new State(freeze(new HashMap<>()), freeze(new HashMap<>()),
                freeze(new EnumMap<>(CaseType.class)), freeze(new EnumMap<>(CaseType.class)));
    }

    private CatalogEditor() {
    }
}
