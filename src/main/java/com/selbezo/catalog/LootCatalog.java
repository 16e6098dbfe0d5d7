/*
 * Builds and caches the catalog of entries from the item registry, flagging each item as weapon,
 * equipment or food and giving it a score and Quality tier. rebuild classifies items by
 * data-override category or by stack detection, scores food-only items with FoodQualityScorer and
 * the rest with QualityScorer, then appends editor-defined pool items. The finished list replaces
 * the shared volatile field in a single assignment. Readers call entries or allEntries, which
 * rebuild lazily while the list is empty, and filter by pool and tier.
 */
package com.selbezo.catalog;

import com.selbezo.SelbeZo;
import com.selbezo.ModTags;
import com.selbezo.PoolType;
import com.selbezo.Quality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

public final class LootCatalog {
  /**
   * Readers use this reference without locking; rebuild fills a local list and publishes it
   * unmodifiable through this volatile field, so a reader sees the old or the new list, never one
   * being filled.
   */
  private static volatile List<CatalogEntry> entries = List.of();

  public static synchronized void rebuild() {
    List<CatalogEntry> rebuilt = new ArrayList<>();
    int skipped = 0;
    for (var item : BuiltInRegistries.ITEM) {
      try {
        ItemStack stack = new ItemStack(item);
        DataOverrides.ItemOverride override = DataOverrides.item(item);
        // Empty stacks, tagged exclusions and the EXCLUDED category drop the item before any
        // classification.
        if (stack.isEmpty() || stack.is(ModTags.EXCLUDED) || override.category() == DataOverrides.Category.EXCLUDED) {
          continue;
        }
        // A data-override category fixes the three flags, with BOTH meaning weapon and equipment;
        // any other category falls through to detection.
        boolean weapon = switch (override.category()) {
          case WEAPON, BOTH -> true;
          case EQUIPMENT, FOOD -> false;
          default -> isWeapon(stack);
        };
        boolean equipment = switch (override.category()) {
          case WEAPON, FOOD -> false;
          case BOTH, EQUIPMENT -> true;
          default -> isEquipment(stack);
        };
        boolean food = switch (override.category()) {
          case WEAPON, BOTH, EQUIPMENT -> false;
          case FOOD -> true;
          default -> FoodQualityScorer.isFood(stack);
        };
        if (weapon || equipment || food) {
          // Items that are only food use the food scorer; everything else is
          // scored as combat gear.
          boolean scoreAsFood = food && !weapon && !equipment;
          ScoredQuality scored = scoreAsFood
              ? scoredFood(stack, override.scoreOffset())
              : scoredCombat(stack, weapon, equipment, override.scoreOffset());
          double score = scored.score();
          // Tier precedence is editor override, then data-override quality, then the scored tier;
          // the computed score is stored regardless.
          Quality quality = override.quality() != null ? override.quality() : scored.quality();
          Quality editorOverride = CatalogEditor.getOverride(item);
          if (editorOverride != null) quality = editorOverride;
          rebuilt.add(new CatalogEntry(item, weapon, equipment, food, score, quality));
        }
      } catch (Exception e) {
        var id = BuiltInRegistries.ITEM.getKey(item);
        SelbeZo.LOGGER.warn("Skipping incompatible item {} during catalog rebuild", id, e);
        skipped++;
      }
    }
    // Phase 2: Inject custom items not already in the catalog
    Set<Item> included = new HashSet<>();
    // Identity set of items already catalogued, so phase 2 never adds a duplicate.
    for (CatalogEntry e : rebuilt) included.add(e.item());

    Map<ResourceLocation, PoolType> poolOverrides = CatalogEditor.allPoolOverrides();
    for (var pe : poolOverrides.entrySet()) {
      ResourceLocation pid = pe.getKey();
      PoolType pool = pe.getValue();
      // Editor pool overrides may name items missing from the registry; these are logged and
      // skipped.
      if (!CatalogEditor.isKnownNonAirItem(pid)) {
        SelbeZo.LOGGER.warn("Skipping missing custom catalog item {}", pid);
        continue;
      }
      Item customItem = BuiltInRegistries.ITEM.get(pid);
      if (customItem == null || included.contains(customItem)) continue;
      ItemStack customStack = new ItemStack(customItem);
      if (customStack.isEmpty()) continue;
      Quality cq = CatalogEditor.getOverride(pid);
      if (cq == null) cq = Quality.GREEN;
      // Injected entries get score 0 and the editor tier or GREEN; pool ALL sets weapon and
      // equipment but not food, and FOOD sets food only.
      rebuilt.add(new CatalogEntry(customItem, pool == PoolType.WEAPON || pool == PoolType.ALL,
        pool == PoolType.EQUIPMENT || pool == PoolType.ALL,
        pool == PoolType.FOOD,
        0.0, cq));
    }

    entries = Collections.unmodifiableList(rebuilt);
    SelbeZo.LOGGER.info("MC Box catalog rebuilt with {} entries ({} skipped)", entries.size(), skipped);
  }

  public static List<CatalogEntry> entries(PoolType pool) {
    // Because the check is on emptiness, a rebuild that yields no entries is repeated on every
    // call.
    if (entries.isEmpty()) {
      rebuild();
    }
    return entries.stream()
        .filter(entry -> switch (pool) {
          // ALL covers weapons and equipment only, so food-only entries never appear in it.
          case ALL -> entry.weapon() || entry.equipment();
          case WEAPON -> entry.weapon();
          case EQUIPMENT -> entry.equipment();
          case FOOD -> entry.food();
        })
        .toList();
  }

  public static List<CatalogEntry> allEntries() {
    if (entries.isEmpty()) rebuild();
    return entries;
  }

  public static List<CatalogEntry> entries(PoolType pool, Quality quality) {
    return entries(pool).stream().filter(entry -> entry.quality() == quality).toList();
  }

  public static boolean isWeapon(ItemStack stack) {
    var item = stack.getItem();
    // Tool classes are rejected first, even when tags would otherwise mark them as weapons.
    if (isToolOnly(item)) {
      return false;
    }
    boolean explicitOrIntrinsic = stack.is(ModTags.WEAPONS) || stack.is(ItemTags.SWORDS)
        || stack.is(ItemTags.AXES) || stack.is(ItemTags.BOW_ENCHANTABLE)
        || stack.is(ItemTags.CROSSBOW_ENCHANTABLE) || stack.is(ItemTags.TRIDENT_ENCHANTABLE)
        || stack.is(ItemTags.MACE_ENCHANTABLE)
        || item instanceof SwordItem || item instanceof AxeItem
        || item instanceof BowItem || item instanceof CrossbowItem
        || item instanceof TridentItem || item instanceof MaceItem;
    // The weapon-enchantable tag only counts as a fallback, so equipment is
    // not also classed as a weapon.
    return explicitOrIntrinsic || (!isEquipment(stack) && stack.is(ItemTags.WEAPON_ENCHANTABLE));
  }

  public static boolean isEquipment(ItemStack stack) {
    return stack.is(ModTags.EQUIPMENT)
        || stack.is(ItemTags.HEAD_ARMOR)
        || stack.is(ItemTags.CHEST_ARMOR)
        || stack.is(ItemTags.LEG_ARMOR)
        || stack.is(ItemTags.FOOT_ARMOR)
        || stack.getItem() instanceof ArmorItem
        || stack.getItem() instanceof ElytraItem;
  }

  public static boolean isFood(ItemStack stack) {
    return FoodQualityScorer.isFood(stack);
  }

  /** Returns the quality of a combat item, honouring editor and data overrides. */
  public static Quality combatQuality(ItemStack stack, boolean equipment) {
    Quality editorOverride = CatalogEditor.getOverride(stack.getItem());
    if (editorOverride != null) return editorOverride;
    DataOverrides.ItemOverride override = DataOverrides.item(stack.getItem());
    if (override.quality() != null) return override.quality();
    // Scored for the single pool the caller chooses, unlike rebuild, which keeps the better of the
    // weapon and equipment results.
    double score = QualityScorer.score(stack, equipment) + override.scoreOffset();
    return QualityScorer.quality(score, equipment);
  }

  private static boolean isToolOnly(Item item) {
    return item instanceof PickaxeItem
        || item instanceof ShovelItem
        || item instanceof HoeItem
        || item instanceof ShearsItem
        || item instanceof FishingRodItem;
  }

  private static ScoredQuality scoredFood(ItemStack stack, double offset) {
    // The offset is added before the tier is derived, so a data override can move a food across a
    // band.
    double score = FoodQualityScorer.score(stack) + offset;
    return new ScoredQuality(score, FoodQualityScorer.quality(score));
  }

  private static ScoredQuality scoredCombat(ItemStack stack, boolean weapon, boolean equipment, double offset) {
    ScoredQuality best = null;
    // An item that is both weapon and equipment is scored both ways with the same offset; the
    // equipment result wins only with a higher tier, or an equal tier and a higher score.
    if (weapon) {
      double score = QualityScorer.score(stack, false) + offset;
      best = new ScoredQuality(score, QualityScorer.quality(score, false));
    }
    if (equipment) {
      double score = QualityScorer.score(stack, true) + offset;
      ScoredQuality candidate = new ScoredQuality(score, QualityScorer.quality(score, true));
      if (best == null
          || candidate.quality().ordinal() > best.quality().ordinal()
          || (candidate.quality() == best.quality() && candidate.score() > best.score())) {
        best = candidate;
      }
    }
    // rebuild calls this only when at least one flag is set; the GREEN fallback carrying just the
    // offset applies when both are false.
    return best == null ? new ScoredQuality(offset, Quality.GREEN) : best;
  }

  /**
   * Keeps a score together with the tier derived from it after the offset is applied.
   */
  private record ScoredQuality(double score, Quality quality) {
  }

  private LootCatalog() {
  }
}
