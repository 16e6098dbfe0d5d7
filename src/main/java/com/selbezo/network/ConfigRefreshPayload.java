/*
 * Sends every case's per-quality weight and the enchanted percent from the server config to
 * clients. current() walks CaseType and then Quality in declaration order to fill one flat array.
 * weight(type, quality) reads a value back by the same case-major index, and decode rejects any
 * array whose length differs from the case count times the quality count.
 */
package com.selbezo.network;

import com.selbezo.CaseType;
import com.selbezo.SelbeZo;
import com.selbezo.SelbeZoConfig;
import com.selbezo.Quality;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Weights are flattened case-major. With 6 qualities, case ordinal 2 and quality ordinal 1 sit at
 * index 2*6+1 = 13.
 */
public record ConfigRefreshPayload(int[] weights, int enchantedPercent) implements CustomPacketPayload {
    public static final Type<ConfigRefreshPayload> TYPE = new Type<>(SelbeZo.id("config_refresh"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigRefreshPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> encode(buffer, payload),
            buffer -> decode(buffer));

    /**
     * The inner loop over qualities runs once per case, so values line up with the index formula
     * used by weight.
     */
    public static ConfigRefreshPayload current() {
        int[] values = new int[CaseType.values().length * Quality.values().length];
        int index = 0;
        for (CaseType type : CaseType.values()) {
            for (Quality quality : Quality.values()) {
                values[index++] = SelbeZoConfig.weight(type, quality);
            }
        }
        return new ConfigRefreshPayload(values, SelbeZoConfig.ENCHANTED_PERCENT.get());
    }

    public int weight(CaseType type, Quality quality) {
        int index = type.ordinal() * Quality.values().length + quality.ordinal();
        // An index past the end of the array falls back to the case type's own weight for that
        // quality.
        return index < weights.length ? weights[index] : type.weight(quality);
    }

    private static void encode(RegistryFriendlyByteBuf buffer, ConfigRefreshPayload payload) {
        buffer.writeVarInt(payload.weights.length);
        for (int value : payload.weights) {
            buffer.writeVarInt(value);
        }
        // The percent is written as one byte; decode reads it unsigned and rejects anything above
        // 100.
        buffer.writeByte(payload.enchantedPercent);
    }

    private static ConfigRefreshPayload decode(RegistryFriendlyByteBuf buffer) {
        int expected = CaseType.values().length * Quality.values().length;
        int size = buffer.readVarInt();
        // An exact length match ensures the sender's CaseType and Quality counts agree with the
        // receiver's, so indexes point at the same case and quality on both sides.
        if (size != expected) {
            throw new IllegalArgumentException("Invalid MC Box config size " + size);
        }
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = buffer.readVarInt();
        }
        int enchantedPercent = buffer.readUnsignedByte();
        if (enchantedPercent > 100) {
            throw new IllegalArgumentException("Invalid MC Box enchantment percent " + enchantedPercent);
        }
        return new ConfigRefreshPayload(values, enchantedPercent);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
