/*
 * Round-trips each network payload through its stream codec and checks that the decoders refuse
 * out-of-range input with IllegalArgumentException. For two payloads it also checks that the
 * encoders refuse such input. Buffers carry the player's registry access, and roundTrip also
 * requires every written byte to be read back. rejects feeds in hand-written byte sequences, using
 * zeros for the varint counts that come before the section under test.
 */
package com.selbezo;

import com.selbezo.catalog.CatalogEditor;
import com.selbezo.network.CatalogEditPayload;
import com.selbezo.network.CatalogSyncPayload;
import com.selbezo.network.ConfigRefreshPayload;
import com.selbezo.network.OpenResultsPayload;

import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PayloadCodecTest extends HostTestBase {
    private static final ResourceLocation STICK = ResourceLocation.parse("minecraft:stick");

    private RegistryFriendlyByteBuf buf() {
        // Registry access is taken from the booted player, so encoding item stacks can resolve
        // registry entries.
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), host.player().registryAccess());
    }

    private <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = buf();
        codec.encode(buf, value);
        T decoded = codec.decode(buf);
        // Leftover bytes would mean the encoder and decoder disagree on the layout.
        assertFalse(buf.isReadable());
        return decoded;
    }

    /** Each of these byte sequences is refused by the decoder. */
    @SafeVarargs
    private void rejects(StreamCodec<RegistryFriendlyByteBuf, ?> codec, Consumer<RegistryFriendlyByteBuf>... cases) {
        for (Consumer<RegistryFriendlyByteBuf> bytes : cases) {
            // A fresh buffer per case keeps one sequence's bytes from leaking into the next
            // decode.
            RegistryFriendlyByteBuf buf = buf();
            bytes.accept(buf);
            assertThrows(IllegalArgumentException.class, () -> codec.decode(buf));
        }
    }

    private static void zeros(RegistryFriendlyByteBuf buf, int count) {
        for (int i = 0; i < count; i++) buf.writeVarInt(0);
    }

    @Test
    void openResultsRoundTrip() {
        // Full enchanting makes the reward enchanted and damaged, so the round trip covers those
        // components as well as the count.
        run("seed 1", "config opening.enchantedPercent 100", "give mc_box:iron_case", "give mc_box:iron_key", "use");
        ItemStack reward = slot(0);
        OpenResultsPayload decoded = roundTrip(OpenResultsPayload.STREAM_CODEC, new OpenResultsPayload("iron_case", List.of(reward)));
        assertEquals("iron_case", decoded.caseId());
        assertTrue(reward.isEnchanted() && reward.getDamageValue() > 0);
        assertTrue(ItemStack.isSameItemSameComponents(reward, decoded.results().getFirst()));
        assertEquals(1, decoded.results().getFirst().getCount());
    }

    @Test
    void configRefreshRoundTripAndRejects() {
        run("config caseWeights.iron_case.red 7", "config opening.enchantedPercent 40");
        ConfigRefreshPayload decoded = roundTrip(ConfigRefreshPayload.STREAM_CODEC, ConfigRefreshPayload.current());
        // Expected values: the weight and percent just set by config, plus the untouched
        // grass/blue weight.
        assertEquals(List.of(7, 900, 40), List.of(decoded.weight(CaseType.IRON, Quality.RED),
                decoded.weight(CaseType.GRASS, Quality.BLUE), decoded.enchantedPercent()));
        int size = CaseType.values().length * Quality.values().length;
        // Refused: a weight count of 0 instead of size, and a full block of zero weights followed
        // by an enchanted percent of 101.
        rejects(ConfigRefreshPayload.STREAM_CODEC, b -> zeros(b, 1),
                b -> { b.writeVarInt(size); zeros(b, size); b.writeByte(101); });
    }

    @Test
    void catalogSyncRoundTripAndRejects() {
        // Edits through CatalogEditor so that CatalogSyncPayload.current carries a quality
        // override, a pool override, an iron weight row and a cake enchant value.
        CatalogEditor.applyAll(Map.of(STICK, Quality.GOLD), Map.of(STICK, PoolType.WEAPON),
                Map.of(CaseType.IRON, new int[]{5000, 5000, 0, 0, 0, 0}), Map.of(CaseType.CAKE, 30));
        CatalogSyncPayload sent = CatalogSyncPayload.current();
        CatalogSyncPayload decoded = roundTrip(CatalogSyncPayload.STREAM_CODEC, sent);
        assertEquals(List.of(sent.entries(), sent.qualityOverrides(), sent.poolOverrides(), sent.enchantOverrides()),
                List.of(decoded.entries(), decoded.qualityOverrides(), decoded.poolOverrides(), decoded.enchantOverrides()));
        // Weight rows travel keyed by case id string, so the decoded map is looked up by
        // "iron_case".
        assertArrayEquals(new int[]{5000, 5000, 0, 0, 0, 0}, decoded.weightOverrides().get("iron_case"));
        assertFalse(decoded.entries().isEmpty());

        // 16385 copies of one entry is one more than the 16384 count the decoder is also fed
        // below, and encoding it fails.
        CatalogSyncPayload tooBig = new CatalogSyncPayload(Collections.nCopies(16385, sent.entries().getFirst()),
                Map.of(), Map.of(), Map.of(), Map.of());
        assertThrows(IllegalArgumentException.class, () -> CatalogSyncPayload.STREAM_CODEC.encode(buf(), tooBig));
        // Refused, in order: an entry count of 16385; one stick entry ending in byte 6; a section
        // count of 16384 after one valid override; an unknown case id; an iron_case weight row of
        // six zeros; an enchant value of 101.
        rejects(CatalogSyncPayload.STREAM_CODEC, b -> b.writeVarInt(16385),
                b -> {
                    b.writeVarInt(1);
                    ResourceLocation.STREAM_CODEC.encode(b, STICK);
                    b.writeBoolean(true).writeBoolean(false).writeBoolean(false).writeDouble(1).writeByte(6);
                },
                b -> { zeros(b, 1); b.writeVarInt(1); ResourceLocation.STREAM_CODEC.encode(b, STICK); b.writeByte(0); b.writeVarInt(16384); },
                b -> { zeros(b, 3); b.writeVarInt(1); b.writeUtf("nope", 64); },
                b -> { zeros(b, 3); b.writeVarInt(1); b.writeUtf("iron_case", 64); zeros(b, 6); },
                b -> { zeros(b, 4); b.writeVarInt(1); b.writeUtf("iron_case", 64); b.writeByte(101); });
    }

    @Test
    void catalogEditRoundTripAndRejects() {
        // Edits travel as raw ints; the decoded maps turn 5 into GOLD, 3 into FOOD and case id
        // strings into CaseType keys.
        CatalogEditPayload sent = new CatalogEditPayload(Map.of(STICK, 5), Map.of(STICK, 3),
                Map.of("cake_case", new int[]{0, 0, 0, 0, 0, 10000}), Map.of("grass_case", 100));
        CatalogEditPayload decoded = roundTrip(CatalogEditPayload.STREAM_CODEC, sent);
        assertEquals(Map.of(STICK, Quality.GOLD), decoded.decodedOverrides());
        assertEquals(Map.of(STICK, PoolType.FOOD), decoded.decodedPoolOverrides());
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 10000}, decoded.decodedWeightOverrides().get(CaseType.CAKE));
        assertEquals(Map.of(CaseType.GRASS, 100), decoded.decodedEnchantOverrides());

        // Encoding refuses a quality of 6, a weight row of {1, 0, 0, 0, 0, 0} where the accepted
        // cake row sums to 10000, and an enchant value of 101.
        for (CatalogEditPayload bad : List.of(new CatalogEditPayload(Map.of(STICK, 6), Map.of(), Map.of(), Map.of()),
                new CatalogEditPayload(Map.of(), Map.of(), Map.of("cake_case", new int[]{1, 0, 0, 0, 0, 0}), Map.of()),
                new CatalogEditPayload(Map.of(), Map.of(), Map.of(), Map.of("grass_case", 101))))
            assertThrows(IllegalArgumentException.class, () -> CatalogEditPayload.STREAM_CODEC.encode(buf(), bad));
        // Refused: a count of 16385; after one empty section, a stick entry with byte 4; after
        // two, an unknown case id, then a cake_case row of five zeros and 10001; after three, a
        // grass_case value of 101.
        rejects(CatalogEditPayload.STREAM_CODEC, b -> b.writeVarInt(16385),
                b -> { zeros(b, 1); b.writeVarInt(1); ResourceLocation.STREAM_CODEC.encode(b, STICK); b.writeByte(4); },
                b -> { zeros(b, 2); b.writeVarInt(1); b.writeUtf("nope"); },
                b -> { zeros(b, 2); b.writeVarInt(1); b.writeUtf("cake_case"); zeros(b, 5); b.writeVarInt(10001); },
                b -> { zeros(b, 3); b.writeVarInt(1); b.writeUtf("grass_case"); b.writeByte(101); });
    }
}
