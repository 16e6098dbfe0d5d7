/*
 * Keeps a deferred registry of global loot modifier codecs under the mc_box namespace and
 * registers the structure case modifier's codec in it as structure_cases.
 */
package com.selbezo.loot;

import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModLootModifiers {
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "mc_box");

    /**
     * The holder resolves only once the registry is live, and its supplier returns the one static
     * CODEC of StructureCaseLootModifier.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<StructureCaseLootModifier>> STRUCTURE_CASES =
            SERIALIZERS.register("structure_cases", () -> StructureCaseLootModifier.CODEC);

    private ModLootModifiers() {
    }
}
