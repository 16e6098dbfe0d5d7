/*
 * Carries a server snapshot of the loot catalog entries, item quality and pool overrides, and
 * per-case weight and enchantment-percent overrides to clients. current() builds the snapshot from
 * CatalogEditor and LootCatalog, turning Quality and PoolType values into ordinals and case types
 * into their string ids. encode writes five sections in a fixed order (entries, quality overrides,
 * pool overrides, weight overrides, enchantment overrides), each led by a VarInt count. decode
 * reads them back in the same order, throwing on any count over its limit or any value outside its
 * enum or percent range. Because enums travel as ordinals, both sides must declare Quality,
 * PoolType and CaseType identically.
 */
package com.selbezo.network;

import com.selbezo.CaseType;
import com.selbezo.SelbeZo;
import com.selbezo.PoolType;
import com.selbezo.Quality;
import com.selbezo.catalog.CatalogEditor;
import com.selbezo.catalog.LootCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Authoritative loot catalog (flattened) plus item quality/pool overrides and per-case
 * weight and enchantment overrides, so clients display the same loot as the server.
 */
public record CatalogSyncPayload(
        List<Entry> entries,
        Map<ResourceLocation, Integer> qualityOverrides,
        Map<ResourceLocation, Integer> poolOverrides,
        Map<String, int[]> weightOverrides,
        Map<String, Integer> enchantOverrides) implements CustomPacketPayload {
    public static final Type<CatalogSyncPayload> TYPE = new Type<>(SelbeZo.id("catalog_sync"));
    /**
     * Both directions go through the static encode and decode methods below, so their section
     * order must stay in step.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CatalogSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> encode(buf, payload),
            buf -> decode(buf));

    /**
     * quality holds a Quality ordinal, not the enum, so the entry can be written as a single byte
     * and checked against Quality.values() on decode.
     */
    public record Entry(ResourceLocation itemId, boolean weapon, boolean equipment, boolean food,
            double score, int quality) {}

    /**
     * Takes a point-in-time copy of editor and catalog state; later edits need a fresh call, as
     * the catalog edit handler does after rebuilding.
     */
    public static CatalogSyncPayload current() {
        Map<ResourceLocation, Integer> overrides = new HashMap<>();
        CatalogEditor.allOverrides().forEach((item, quality) -> overrides.put(item, quality.ordinal()));
        Map<ResourceLocation, Integer> pools = new HashMap<>();
        CatalogEditor.allPoolOverrides().forEach((item, pool) -> pools.put(item, pool.ordinal()));
        Map<String, int[]> weights = new HashMap<>();
        // Each weight array is cloned so that later changes to the editor's arrays cannot alter a
        // snapshot already built or queued for sending.
        CatalogEditor.allWeightOverrides().forEach((type, values) -> weights.put(type.id(), values.clone()));
        Map<String, Integer> enchants = new HashMap<>();
        CatalogEditor.allEnchantOverrides().forEach((type, percent) -> enchants.put(type.id(), percent));
        // Catalog items are sent by registry key rather than as item objects, so the client looks
        // them up in its own registry.
        return new CatalogSyncPayload(LootCatalog.allEntries().stream()
                .map(entry -> new Entry(BuiltInRegistries.ITEM.getKey(entry.item()), entry.weapon(), entry.equipment(),
                        entry.food(), entry.score(), entry.quality().ordinal()))
                .toList(), Map.copyOf(overrides), Map.copyOf(pools), Map.copyOf(weights), Map.copyOf(enchants));
    }

    private static void encode(RegistryFriendlyByteBuf buf, CatalogSyncPayload payload) {
        // Applies the same limits that decode enforces, so an oversized snapshot fails here on the
        // sender instead of producing bytes every client would reject. The two item-override
        // counts are added as long so their sum cannot overflow int.
        if (payload.entries.size() > 16384
                || (long) payload.qualityOverrides.size() + payload.poolOverrides.size() > CatalogEditPayload.MAX_ITEM_OVERRIDES
                || payload.weightOverrides.size() > CatalogEditPayload.MAX_CASE_OVERRIDES
                || payload.enchantOverrides.size() > CatalogEditPayload.MAX_CASE_OVERRIDES) {
            throw new IllegalArgumentException("MC Box catalog snapshot is too large");
        }
        buf.writeVarInt(payload.entries.size());
        for (Entry entry : payload.entries) {
            ResourceLocation.STREAM_CODEC.encode(buf, entry.itemId);
            buf.writeBoolean(entry.weapon);
            buf.writeBoolean(entry.equipment);
            buf.writeBoolean(entry.food);
            buf.writeDouble(entry.score);
            // writeByte keeps only the low 8 bits, and decode reads it back unsigned, so ordinals
            // above 255 would not survive the round trip.
            buf.writeByte(entry.quality);
        }
        buf.writeVarInt(payload.qualityOverrides.size());
        for (var entry : payload.qualityOverrides.entrySet()) {
            ResourceLocation.STREAM_CODEC.encode(buf, entry.getKey());
            buf.writeByte(entry.getValue());
        }
        buf.writeVarInt(payload.poolOverrides.size());
        for (var entry : payload.poolOverrides.entrySet()) {
            ResourceLocation.STREAM_CODEC.encode(buf, entry.getKey());
            buf.writeByte(entry.getValue());
        }
        buf.writeVarInt(payload.weightOverrides.size());
        for (var entry : payload.weightOverrides.entrySet()) {
            // Case ids are limited to 64 characters, matching the limit decode passes to readUtf.
            buf.writeUtf(entry.getKey(), 64);
            // No length is written for the array; decode reads exactly Quality.values().length
            // VarInts per case, so each array must have that length or every later field is read
            // from the wrong offset.
            for (int value : entry.getValue()) {
                buf.writeVarInt(value);
            }
        }
        buf.writeVarInt(payload.enchantOverrides.size());
        for (var entry : payload.enchantOverrides.entrySet()) {
            buf.writeUtf(entry.getKey(), 64);
            buf.writeByte(entry.getValue());
        }
    }

    /**
     * Reads sections in exactly the order encode writes them. Any violation throws
     * IllegalArgumentException, so no partial payload is ever returned.
     */
    private static CatalogSyncPayload decode(RegistryFriendlyByteBuf buf) {
        int size = readSize(buf, 16384, "catalog");
        // size is already capped by readSize, so the preallocation cannot be driven arbitrarily
        // large by the incoming count.
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ResourceLocation itemId = ResourceLocation.STREAM_CODEC.decode(buf);
            boolean weapon = buf.readBoolean();
            boolean equipment = buf.readBoolean();
            boolean food = buf.readBoolean();
            double score = buf.readDouble();
            int quality = buf.readUnsignedByte();
            // Rejects NaN and infinite scores. An unsigned byte is never negative, so only the
            // upper bound of the quality ordinal needs checking.
            if (!Double.isFinite(score) || quality >= Quality.values().length) {
                throw new IllegalArgumentException("Invalid MC Box catalog entry");
            }
            entries.add(new Entry(itemId, weapon, equipment, food, score, quality));
        }

        int qualitySize = readSize(buf, CatalogEditPayload.MAX_ITEM_OVERRIDES, "quality override");
        Map<ResourceLocation, Integer> overrides = new HashMap<>(qualitySize);
        for (int i = 0; i < qualitySize; i++) {
            ResourceLocation item = ResourceLocation.STREAM_CODEC.decode(buf);
            int quality = buf.readUnsignedByte();
            if (quality >= Quality.values().length) {
                throw new IllegalArgumentException("Invalid quality override");
            }
            // A repeated item id overwrites the earlier value, so the last occurrence in the
            // stream wins.
            overrides.put(item, quality);
        }

        int poolSize = readSize(buf, CatalogEditPayload.MAX_ITEM_OVERRIDES, "pool override");
        // Each count alone passed readSize, but their sum must also fit the shared item-override
        // limit. It is checked before any pool entry is read, and computed as long to avoid
        // overflow.
        if ((long) qualitySize + poolSize > CatalogEditPayload.MAX_ITEM_OVERRIDES) {
            throw new IllegalArgumentException("Too many MC Box item overrides");
        }
        Map<ResourceLocation, Integer> pools = new HashMap<>(poolSize);
        for (int i = 0; i < poolSize; i++) {
            ResourceLocation item = ResourceLocation.STREAM_CODEC.decode(buf);
            int pool = buf.readUnsignedByte();
            if (pool >= PoolType.values().length) {
                throw new IllegalArgumentException("Invalid pool override");
            }
            pools.put(item, pool);
        }

        int weightSize = readSize(buf, CatalogEditPayload.MAX_CASE_OVERRIDES, "weight override");
        Map<String, int[]> weights = new HashMap<>(weightSize);
        for (int i = 0; i < weightSize; i++) {
            String id = buf.readUtf(64);
            // Only ids that CaseType recognises are accepted, so the client never stores an
            // override for a case it cannot resolve.
            if (CaseType.findById(id) == null) {
                throw new IllegalArgumentException("Unknown case " + id);
            }
            int[] values = new int[Quality.values().length];
            int total = 0;
            for (int quality = 0; quality < values.length; quality++) {
                values[quality] = buf.readVarInt();
                // Capping each value at 10000 also keeps the running total far from int overflow.
                if (values[quality] < 0 || values[quality] > 10_000) {
                    throw new IllegalArgumentException("Invalid weight");
                }
                total += values[quality];
            }
            // Weights act as parts of 10000. For example, 7000, 2000 and 1000 with zeros for the
            // remaining qualities total 10000 and pass, while any set totalling 9999 throws.
            if (total != 10_000) {
                throw new IllegalArgumentException("Weights must total 10000");
            }
            weights.put(id, values);
        }

        int enchantSize = readSize(buf, CatalogEditPayload.MAX_CASE_OVERRIDES, "enchantment override");
        Map<String, Integer> enchants = new HashMap<>(enchantSize);
        for (int i = 0; i < enchantSize; i++) {
            String id = buf.readUtf(64);
            if (CaseType.findById(id) == null) {
                throw new IllegalArgumentException("Unknown case " + id);
            }
            int percent = buf.readUnsignedByte();
            if (percent > 100) {
                throw new IllegalArgumentException("Invalid enchantment percent");
            }
            enchants.put(id, percent);
        }
        // The decoded collections are wrapped as immutable copies, matching how current() builds
        // its snapshot.
        return new CatalogSyncPayload(List.copyOf(entries), Map.copyOf(overrides), Map.copyOf(pools),
                Map.copyOf(weights), Map.copyOf(enchants));
    }

    /**
     * A VarInt can decode to a negative int, so both ends of the range are checked. label only
     * shapes the exception message.
     */
    private static int readSize(RegistryFriendlyByteBuf buf, int maximum, String label) {
        int size = buf.readVarInt();
        if (size < 0 || size > maximum) {
            throw new IllegalArgumentException("Invalid MC Box " + label + " size " + size);
        }
        return size;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
