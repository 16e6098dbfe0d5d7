/*
 * Carries four editor override maps as one custom payload. Item ids map to Quality or PoolType
 * ordinals, and case ids map to a per-quality weight array or an enchantment percent. encode runs
 * validatePayload, then writes four sections, each a VarInt count followed by its entries. decode
 * reads the sections back in the same order and rejects a bad count or value as soon as it reads
 * it. The decoded accessors turn the raw ints into enum-typed maps and drop entries they cannot
 * resolve.
 */
package com.selbezo.network;

import com.selbezo.CaseType;
import com.selbezo.SelbeZo;
import com.selbezo.PoolType;
import com.selbezo.Quality;
import com.selbezo.catalog.CatalogEditor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Catalog editor payload carrying item quality, item pool, case weight and
 * case enchantment overrides. Sizes and values are validated on both encode
 * and decode.
 */
public record CatalogEditPayload(Map<ResourceLocation, Integer> overrides,
                                 Map<ResourceLocation, Integer> poolOverrides,
                                 Map<String, int[]> weightOverrides,
                                 Map<String, Integer> enchantOverrides) implements CustomPacketPayload {
    /**
     * The limit covers quality and pool overrides together, not each map on its own.
     */
    public static final int MAX_ITEM_OVERRIDES = 16_384;
    /**
     * A valid case map has at most one entry per case, since its keys must resolve to a case.
     */
    public static final int MAX_CASE_OVERRIDES = CaseType.values().length;

    public static final CustomPacketPayload.Type<CatalogEditPayload> TYPE =
            new CustomPacketPayload.Type<>(SelbeZo.id("catalog_edit"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CatalogEditPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public CatalogEditPayload decode(RegistryFriendlyByteBuf buf) {
                    // readSize bounds every count before a map is sized with it, so a huge VarInt
                    // cannot allocate a huge map.
                    int itemSize = readSize(buf, MAX_ITEM_OVERRIDES, "item override");
                    Map<ResourceLocation, Integer> items = new HashMap<>(itemSize);
                    for (int i = 0; i < itemSize; i++) {
                        ResourceLocation id = ResourceLocation.STREAM_CODEC.decode(buf);
                        // A quality is sent as one unsigned byte, so only 0..255 can arrive, and
                        // any value not below the Quality count fails the whole decode. A repeated
                        // id overwrites the earlier entry.
                        int quality = buf.readUnsignedByte();
                        if (quality >= Quality.values().length)
                            throw new IllegalArgumentException(
                                    "Invalid MC Box quality ordinal " + quality);
                        items.put(id, quality);
                    }
                    int poolSize = readSize(buf, MAX_ITEM_OVERRIDES, "pool override");
                    // The combined limit is checked as soon as the second count is known, before
                    // any pool entry is read.
                    if ((long) itemSize + poolSize > MAX_ITEM_OVERRIDES)
                        throw new IllegalArgumentException("Too many MC Box item overrides");
                    Map<ResourceLocation, Integer> pools = new HashMap<>(poolSize);
                    for (int i = 0; i < poolSize; i++) {
                        ResourceLocation id = ResourceLocation.STREAM_CODEC.decode(buf);
                        int pool = buf.readUnsignedByte();
                        if (pool >= PoolType.values().length)
                            throw new IllegalArgumentException(
                                    "Invalid MC Box pool ordinal " + pool);
                        pools.put(id, pool);
                    }
                    int weightSize = readSize(buf, MAX_CASE_OVERRIDES, "weight override");
                    Map<String, int[]> weights = new HashMap<>(weightSize);
                    for (int i = 0; i < weightSize; i++) {
                        // Case ids travel as plain strings and must resolve through
                        // CaseType.findById.
                        String caseId = ByteBufCodecs.STRING_UTF8.decode(buf);
                        if (CaseType.findById(caseId) == null)
                            throw new IllegalArgumentException("Unknown MC Box case " + caseId);
                        // Exactly one VarInt is read per Quality constant, so both sides need the
                        // same number of qualities. Each weight must lie in 0..10000 and all must
                        // sum to 10000. With three qualities, {7000, 2000, 1000} passes and {7000,
                        // 2000, 900} fails.
                        int[] w = new int[Quality.values().length];
                        int total = 0;
                        for (int j = 0; j < w.length; j++) {
                            w[j] = buf.readVarInt();
                            if (w[j] < 0 || w[j] > 10_000)
                                throw new IllegalArgumentException(
                                        "Invalid MC Box quality weight " + w[j]);
                            total += w[j];
                        }
                        if (total != 10_000)
                            throw new IllegalArgumentException(
                                    "MC Box editor weights must total 10000");
                        weights.put(caseId, w);
                    }
                    int enchantSize = readSize(buf, MAX_CASE_OVERRIDES, "enchantment override");
                    Map<String, Integer> enchants = new HashMap<>(enchantSize);
                    for (int i = 0; i < enchantSize; i++) {
                        String caseId = ByteBufCodecs.STRING_UTF8.decode(buf);
                        if (CaseType.findById(caseId) == null)
                            throw new IllegalArgumentException("Unknown MC Box case " + caseId);
                        // The percent is one unsigned byte, accepted only from 0 to 100.
                        int pct = buf.readUnsignedByte();
                        if (pct > 100)
                            throw new IllegalArgumentException(
                                    "Invalid MC Box enchantment percent " + pct);
                        enchants.put(caseId, pct);
                    }
                    return new CatalogEditPayload(items, pools, weights, enchants);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, CatalogEditPayload payload) {
                    // Validation runs before anything is written, so an invalid payload throws
                    // without leaving a partial section in the buffer.
                    validatePayload(payload);
                    ByteBufCodecs.VAR_INT.encode(buf, payload.overrides().size());
                    for (var entry : payload.overrides().entrySet()) {
                        ResourceLocation.STREAM_CODEC.encode(buf, entry.getKey());
                        // writeByte keeps only the low eight bits, so the value round-trips
                        // through readUnsignedByte only while the ordinal stays below 256.
                        buf.writeByte(entry.getValue());
                    }
                    ByteBufCodecs.VAR_INT.encode(buf, payload.poolOverrides().size());
                    for (var entry : payload.poolOverrides().entrySet()) {
                        ResourceLocation.STREAM_CODEC.encode(buf, entry.getKey());
                        buf.writeByte(entry.getValue());
                    }
                    ByteBufCodecs.VAR_INT.encode(buf, payload.weightOverrides().size());
                    for (var entry : payload.weightOverrides().entrySet()) {
                        ByteBufCodecs.STRING_UTF8.encode(buf, entry.getKey());
                        // Weights are written in array order, and decode reads them back in
                        // Quality ordinal order.
                        for (int v : entry.getValue()) buf.writeVarInt(v);
                    }
                    ByteBufCodecs.VAR_INT.encode(buf, payload.enchantOverrides().size());
                    for (var entry : payload.enchantOverrides().entrySet()) {
                        ByteBufCodecs.STRING_UTF8.encode(buf, entry.getKey());
                        buf.writeByte(entry.getValue());
                    }
                }
            };

    /**
     * A count is accepted only within 0..maximum; a negative VarInt fails as well.
     */
    private static int readSize(RegistryFriendlyByteBuf buf, int maximum, String label) {
        int size = ByteBufCodecs.VAR_INT.decode(buf);
        if (size < 0 || size > maximum)
            throw new IllegalArgumentException("Invalid MC Box " + label + " count " + size);
        return size;
    }

    private static void validatePayload(CatalogEditPayload payload) {
        // The two sizes are added as a long, so two very large maps cannot wrap the int sum below
        // the limit.
        if ((long) payload.overrides().size() + payload.poolOverrides().size() > MAX_ITEM_OVERRIDES
                || payload.weightOverrides().size() > MAX_CASE_OVERRIDES
                || payload.enchantOverrides().size() > MAX_CASE_OVERRIDES)
            throw new IllegalArgumentException("MC Box editor payload is too large");
        // Each value is checked for null before the range comparisons unbox it.
        for (var entry : payload.overrides().entrySet())
            if (entry.getKey() == null || entry.getValue() == null
                    || entry.getValue() < 0 || entry.getValue() >= Quality.values().length)
                throw new IllegalArgumentException("Invalid MC Box quality override");
        for (var entry : payload.poolOverrides().entrySet())
            if (entry.getKey() == null || entry.getValue() == null
                    || entry.getValue() < 0 || entry.getValue() >= PoolType.values().length)
                throw new IllegalArgumentException("Invalid MC Box pool override");
        // These checks match decode's: a known case id, one weight per quality, each in 0..10000,
        // summing to exactly 10000.
        for (var entry : payload.weightOverrides().entrySet()) {
            if (CaseType.findById(entry.getKey()) == null
                    || entry.getValue() == null
                    || entry.getValue().length != Quality.values().length)
                throw new IllegalArgumentException("Invalid MC Box weight override");
            int total = 0;
            for (int value : entry.getValue()) {
                if (value < 0 || value > 10_000)
                    throw new IllegalArgumentException("Invalid MC Box quality weight");
                total += value;
            }
            if (total != 10_000)
                throw new IllegalArgumentException("MC Box editor weights must total 10000");
        }
        for (var entry : payload.enchantOverrides().entrySet())
            if (CaseType.findById(entry.getKey()) == null
                    || entry.getValue() == null
                    || entry.getValue() < 0 || entry.getValue() > 100)
                throw new IllegalArgumentException("Invalid MC Box enchantment override");
    }

    /**
     * Decodes the quality overrides against the live item registry. Entries
     * with an out-of-range ordinal or an unknown or air item are skipped
     * individually.
     */
    public Map<ResourceLocation, Quality> decodedOverrides() {
        // The range is checked again because a payload built directly in code never passes through
        // decode.
        Map<ResourceLocation, Quality> result = new HashMap<>(overrides.size());
        for (var entry : overrides.entrySet()) {
            int ordinal = entry.getValue();
            if (ordinal >= 0 && ordinal < Quality.values().length
                    && CatalogEditor.isKnownNonAirItem(entry.getKey()))
                result.put(entry.getKey(), Quality.values()[ordinal]);
        }
        return result;
    }

    public Map<ResourceLocation, PoolType> decodedPoolOverrides() {
        // Pool ordinals get the same per-entry filtering as decodedOverrides.
        Map<ResourceLocation, PoolType> result = new HashMap<>(poolOverrides.size());
        for (var entry : poolOverrides.entrySet()) {
            int ordinal = entry.getValue();
            if (ordinal >= 0 && ordinal < PoolType.values().length
                    && CatalogEditor.isKnownNonAirItem(entry.getKey()))
                result.put(entry.getKey(), PoolType.values()[ordinal]);
        }
        return result;
    }

    /**
     * Only the case id and array length are checked here, since range and total are enforced by
     * the codec. Each array is cloned, so changes to the result do not reach the payload's arrays.
     */
    public Map<CaseType, int[]> decodedWeightOverrides() {
        Map<CaseType, int[]> result = new HashMap<>(weightOverrides.size());
        for (var entry : weightOverrides().entrySet()) {
            CaseType type = CaseType.findById(entry.getKey());
            int[] w = entry.getValue();
            if (type != null && w.length == Quality.values().length)
                result.put(type, w.clone());
        }
        return result;
    }

    /**
     * Unknown case ids are dropped, and the percent is taken as stored, relying on the codec's
     * 0..100 check.
     */
    public Map<CaseType, Integer> decodedEnchantOverrides() {
        Map<CaseType, Integer> result = new HashMap<>(enchantOverrides.size());
        for (var entry : enchantOverrides.entrySet()) {
            CaseType type = CaseType.findById(entry.getKey());
            if (type != null) result.put(type, entry.getValue());
        }
        return result;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
