// Stand-in for the host (Minecraft): the effects of the vanilla foods.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Defines only five of Minecraft's effects, under their vanilla ids, and registers them into a
 * registry created here.
 */
public final class MobEffects {
    public static final Registry<MobEffect> REGISTRY = BuiltInRegistries.add(
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("mob_effect")), null));
    public static final Holder<MobEffect> HUNGER = register("hunger", false);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", true);
    public static final Holder<MobEffect> ABSORPTION = register("absorption", true);
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", true);
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", true);

    private static Holder<MobEffect> register(String id, boolean beneficial) {
        return REGISTRY.register(ResourceLocation.withDefaultNamespace(id), new MobEffect(beneficial));
    }

    private MobEffects() {}
}
