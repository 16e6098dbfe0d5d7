// Stand-in for the host (NeoForge): a loot modifier that runs only when all its conditions hold.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Function;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    protected final LootItemCondition[] conditions;

    protected LootModifier(LootItemCondition[] conditions) {
        this.conditions = conditions;
    }

    /** The "conditions" field shared by every loot modifier. */
    protected static <T extends LootModifier> ConditionsField<T> codecStart(RecordCodecBuilder.Instance<T> instance) {
        // The builder instance is ignored and the field decodes from raw JSON; NeoForge instead
        // returns the conditions field grouped on that instance.
        return new ConditionsField<>();
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return generatedLoot;
        }
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    public static final class ConditionsField<T> {
        public MapCodec<T> apply(RecordCodecBuilder.Instance<T> instance, Function<LootItemCondition[], T> factory) {
            return MapCodec.of(json -> factory.apply(conditions(json)));
        }

        /** No loot condition types are registered in the stand-in, so only an empty list decodes. */
        private static LootItemCondition[] conditions(JsonObject json) {
            JsonElement conditions = json.get("conditions");
            if (conditions == null || !conditions.isJsonArray()) throw new IllegalArgumentException("No key conditions in " + json);
            if (!conditions.getAsJsonArray().isEmpty()) {
                throw new IllegalArgumentException("Unknown loot condition type: " + conditions.getAsJsonArray().get(0));
            }
            return new LootItemCondition[0];
        }
    }
}
