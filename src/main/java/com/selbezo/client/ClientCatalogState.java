/*
 * Client-side copy of the catalog and config sent by the server, read by the client screens.
 * apply(CatalogSyncPayload) replaces the entries and the four override maps. On the way in it
 * drops out-of-range ordinals, unknown case ids, weight arrays of the wrong length and enchant
 * percentages outside 0 to 100. apply(ConfigRefreshPayload) stores the server config. Readers fall
 * back to LootCatalog entries when no entries are held, and to CaseType weights or 25 percent when
 * no config has arrived. Each volatile field is replaced whole with a new immutable value, so a
 * reader never sees a half-built map.
 */
package com.selbezo.client;

import com.selbezo.CaseType;
import com.selbezo.PoolType;
import com.selbezo.Quality;
import com.selbezo.catalog.CatalogEntry;
import com.selbezo.catalog.LootCatalog;
import com.selbezo.network.CatalogSyncPayload;
import com.selbezo.network.ConfigRefreshPayload;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ClientCatalogState {
    /**
     * An empty list makes entries fall back to the local LootCatalog.
     */
    private static volatile List<CatalogEntry> serverEntries = List.of();
    /**
     * Null until the first config refresh arrives.
     */
    private static volatile ConfigRefreshPayload serverConfig;
    private static volatile Map<ResourceLocation, Quality> qualityOverrides = Map.of();
    private static volatile Map<ResourceLocation, PoolType> poolOverrides = Map.of();
    /**
     * Each array is indexed by Quality ordinal and has exactly one slot per Quality, as enforced
     * in apply.
     */
    private static volatile Map<CaseType, int[]> weightOverrides = Map.of();
    private static volatile Map<CaseType, Integer> enchantOverrides = Map.of();

    private ClientCatalogState() {
    }

    public static void apply(CatalogSyncPayload payload) {
        // The ordinal filter runs before the map step, so Quality.values() is never indexed out of
        // range.
        serverEntries = payload.entries()
                .stream()
                .filter(entry -> entry.quality() >= 0 && entry.quality() < Quality.values().length)
                .map(entry -> new CatalogEntry(
                        BuiltInRegistries.ITEM.get(entry.itemId()),
                        entry.weapon(),
                        entry.equipment(),
                        entry.food(),
                        entry.score(),
                        Quality.values()[entry.quality()]
                ))
                .toList();

        Map<ResourceLocation, Quality> qualities = new HashMap<>();
        payload.qualityOverrides().forEach((id, ordinal) -> {
            if (ordinal >= 0 && ordinal < Quality.values().length) {
                qualities.put(id, Quality.values()[ordinal]);
            }
        });
        // Built in a local map and published as an immutable copy in one write.
        qualityOverrides = Map.copyOf(qualities);

        Map<ResourceLocation, PoolType> pools = new HashMap<>();
        payload.poolOverrides().forEach((id, ordinal) -> {
            if (ordinal >= 0 && ordinal < PoolType.values().length) {
                pools.put(id, PoolType.values()[ordinal]);
            }
        });
        poolOverrides = Map.copyOf(pools);

        Map<CaseType, int[]> weights = new EnumMap<>(CaseType.class);
        payload.weightOverrides().forEach((id, values) -> {
            CaseType type = CaseType.findById(id);
            if (type != null && values.length == Quality.values().length) {
                // Cloned so later changes to the payload's arrays cannot reach the cached weights.
                weights.put(type, values.clone());
            }
        });
        weightOverrides = Map.copyOf(weights);

        Map<CaseType, Integer> enchants = new EnumMap<>(CaseType.class);
        payload.enchantOverrides().forEach((id, value) -> {
            CaseType type = CaseType.findById(id);
            if (type != null && value >= 0 && value <= 100) {
                enchants.put(type, value);
            }
        });
        enchantOverrides = Map.copyOf(enchants);
    }

    public static void apply(ConfigRefreshPayload payload) {
        serverConfig = payload;
    }

    /**
     * ALL means weapon or equipment and leaves out food-only entries. The fallback applies only
     * when the whole server list is empty, not when a pool's filtered list is empty.
     */
    public static List<CatalogEntry> entries(PoolType pool) {
        List<CatalogEntry> entries = serverEntries;
        if (entries.isEmpty()) {
            return LootCatalog.entries(pool);
        }

        return entries.stream()
                .filter(entry -> switch (pool) {
                    case ALL -> entry.weapon() || entry.equipment();
                    case WEAPON -> entry.weapon();
                    case EQUIPMENT -> entry.equipment();
                    case FOOD -> entry.food();
                })
                .toList();
    }

    /**
     * Precedence: editor weight overrides first, then the server config, then the CaseType
     * default.
     */
    public static int weight(CaseType type, Quality quality) {
        int[] editorWeights = weightOverrides.get(type);
        if (editorWeights != null) {
            // Safe to index because apply only keeps arrays whose length equals the Quality count.
            return editorWeights[quality.ordinal()];
        }

        ConfigRefreshPayload config = serverConfig;
        return config == null ? type.weight(quality) : config.weight(type, quality);
    }

    /**
     * 25 is used until a server config has arrived.
     */
    public static int baseEnchantPercent() {
        ConfigRefreshPayload config = serverConfig;
        return config == null ? 25 : config.enchantedPercent();
    }

    public static int enchantPercent(CaseType type) {
        // A per-case override wins; otherwise the base percent applies.
        return enchantOverrides.getOrDefault(type, baseEnchantPercent());
    }

    public static Map<ResourceLocation, Quality> qualityOverrides() {
        return qualityOverrides;
    }

    public static Map<ResourceLocation, PoolType> poolOverrides() {
        return poolOverrides;
    }

    /**
     * Arrays are mutable, so callers get a fresh map of cloned arrays. The other getters return
     * their immutable maps directly.
     */
    public static Map<CaseType, int[]> weightOverrides() {
        Map<CaseType, int[]> copy = new EnumMap<>(CaseType.class);
        weightOverrides.forEach((type, values) -> copy.put(type, values.clone()));
        return copy;
    }

    public static Map<CaseType, Integer> enchantOverrides() {
        return enchantOverrides;
    }
}
