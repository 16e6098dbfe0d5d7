/*
 * Builds the mod's item registrations: one case item per CaseType constant, stacking to 16, and
 * seven key items stacking to 64, all queued in one deferred register for the "mc_box" namespace.
 * The two maps keep the registration handles, so lookups by case type or key id can resolve the
 * live items. The creative tab handler adds all of them to the combat tab. Every lookup calls
 * get() on a handle, so it only works once item registration has run.
 */
package com.selbezo;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers every case and key item. */
public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mc_box");

    /**
     * EnumMap iterates in CaseType declaration order, so cases appear in the creative tab in that
     * order.
     */
    public static final Map<CaseType, DeferredItem<BoxItem>> CASES = new EnumMap<>(CaseType.class);
    /**
     * LinkedHashMap keeps insertion order, so keys appear in the tab in the order of the
     * registerKey calls below.
     */
    public static final Map<String, DeferredItem<Item>> KEYS = new LinkedHashMap<>();

    static {
        for (CaseType type : CaseType.values()) {
            CASES.put(type, ITEMS.registerItem(type.id(), properties -> new BoxItem(type, properties), new Item.Properties().stacksTo(16)));
        }

        registerKey("dirt_key");
        registerKey("iron_key");
        registerKey("gold_key");
        registerKey("diamond_key");
        registerKey("netherite_key");
        registerKey("dragon_key");
        registerKey("cake_key");
    }

    private static void registerKey(String id) {
        KEYS.put(id, ITEMS.registerSimpleItem(id, new Item.Properties().stacksTo(64)));
    }

    /**
     * type.keyId() must be one of the seven ids registered above; for any other id the map returns
     * null and this call throws.
     */
    public static Item key(CaseType type) {
        return KEYS.get(type.keyId()).get();
    }

    public static BoxItem box(CaseType type) {
        return CASES.get(type).get();
    }

    public static void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // Any other tab is left untouched; on the combat tab all cases are added before any key.
        if (event.getTabKey() != CreativeModeTabs.COMBAT) {
            return;
        }
        for (DeferredItem<BoxItem> item : CASES.values()) {
            event.accept(new ItemStack(item.get()), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
        for (DeferredItem<Item> item : KEYS.values()) {
            event.accept(new ItemStack(item.get()), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    private ModItems() {}
}
