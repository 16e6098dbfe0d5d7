/*
 * Tells the client which case was opened and which item stacks it produced. The composite codec
 * writes the case id as a UTF-8 string, then the stack list, and rebuilds the record through its
 * canonical constructor, so the argument order sets the byte order on the wire.
 */
package com.selbezo.network;

import com.selbezo.SelbeZo;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

public record OpenResultsPayload(String caseId, List<ItemStack> results) implements CustomPacketPayload {
    public static final Type<OpenResultsPayload> TYPE = new Type<>(SelbeZo.id("open_results"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenResultsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            OpenResultsPayload::caseId,
            ItemStack.LIST_STREAM_CODEC,
            OpenResultsPayload::results,
            OpenResultsPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
