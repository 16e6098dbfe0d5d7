/*
 * Declares four item tag keys named through SelbeZo.id; creating a key only names a tag, and the
 * items in it come from the tag data loaded at runtime.
 */
package com.selbezo;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** Item tags defined by this mod. */
public final class ModTags {
    public static final TagKey<Item> WEAPONS = TagKey.create(Registries.ITEM, SelbeZo.id("weapons"));
    public static final TagKey<Item> EQUIPMENT = TagKey.create(Registries.ITEM, SelbeZo.id("equipment"));
    public static final TagKey<Item> FOODS = TagKey.create(Registries.ITEM, SelbeZo.id("foods"));
    public static final TagKey<Item> EXCLUDED = TagKey.create(Registries.ITEM, SelbeZo.id("excluded"));

    private ModTags() {}
}
