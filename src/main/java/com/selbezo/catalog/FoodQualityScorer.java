/*
 * Decides whether an item stack counts as food, scores it, maps the score onto six ascending
 * Quality tiers, and picks a weighted stack size for a requested tier. baseScore rates nutrition,
 * saturation, effects and rarity, or uses fixed name-based scores for placeable food blocks; score
 * adds a logarithmic stack-size bonus. candidates lists every stack size of each food entry that
 * lands in the target tier, nearestCandidates widens the tier search when none do, and
 * weightedChoice draws one with weights favouring small stacks.
 */
package com.selbezo.catalog;

import com.selbezo.ModTags;
import com.selbezo.Quality;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.CakeBlock;

public final class FoodQualityScorer {
  private static final double LOG_2 = Math.log(2.0D);

  public static boolean isFood(ItemStack stack) {
    // A food tag or food component decides it outright; the later checks apply only to block
    // items, so a non-block item without either is never food.
    if (stack.is(ModTags.FOODS) || stack.has(DataComponents.FOOD)) {
      return true;
    }
    if (stack.getItem() instanceof BlockItem blockItem) {
      if (blockItem.getBlock() instanceof CakeBlock) {
        return true;
      }
      // Property names are compared lowercased, so any block state property mentioning a bite,
      // serving, slice or portion marks the block as edible.
      boolean servingProperty = blockItem.getBlock().getStateDefinition().getProperties().stream()
          .map(property -> property.getName().toLowerCase(Locale.ROOT))
          .anyMatch(name -> name.contains("bite")
              || name.contains("serving")
              || name.contains("slice")
              || name.contains("portion"));
      if (servingProperty) {
        return true;
      }
      ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
      if (id == null) {
        return false;
      }
      String path = id.getPath().toLowerCase(Locale.ROOT);
      String className = blockItem.getBlock().getClass().getSimpleName().toLowerCase(Locale.ROOT);
      return containsFoodBlockToken(path) || containsFoodBlockToken(className);
    }
    return false;
  }

  public static double score(ItemStack stack) {
    double base = baseScore(stack);
    // Counts below 1 are treated as one item, which returns the base score unchanged.
    int count = Math.max(1, stack.getCount());
    if (count == 1) {
      return base;
    }

    // Example: base 20 at count 16 gives (12 + 1.6) × log2(16) = 54.4, plus (16 − 8) × 0.15 = 1.2,
    // for a total of 75.6.
    double quantityBonus = (12.0D + Math.max(0.0D, base) * 0.08D) * log2(count);
    quantityBonus += Math.max(0, count - 8) * 0.15D;
    return base + quantityBonus;
  }

  public static double baseScore(ItemStack stack) {
    FoodProperties food = stack.get(DataComponents.FOOD);
    double score;
    if (food == null) {
      score = placeableFoodScore(stack);
    } else {
      score = 4.0D * food.nutrition() + 3.0D * Math.pow(Math.max(0.0D, food.saturation()), 1.25D);
      for (FoodProperties.PossibleEffect possible : food.effects()) {
        MobEffectInstance effect = possible.effect();
        // Ticks are divided by 20 to get seconds; infinite effects count as 600 s, which exceeds
        // the 10-point cap (2 × log2(601) ≈ 18.5).
        double durationSeconds = effect.isInfiniteDuration() ? 600.0D : Math.max(0.05D, effect.getDuration() / 20.0D);
        double durationScore = Math.min(10.0D, 2.0D * log2(durationSeconds + 1.0D));
        double effectScore = 5.0D + 4.0D * (effect.getAmplifier() + 1) + durationScore;
        // A 100-tick level-I effect scores 5 + 4 + 2 × log2(6) ≈ 14.2, scaled by its probability
        // clamped to 0..1, then added if beneficial and subtracted otherwise.
        double expectedScore = effectScore * Math.max(0.0F, Math.min(1.0F, possible.probability()));
        score += effect.getEffect().value().isBeneficial() ? expectedScore : -expectedScore;
      }
    }
    // Each rarity step above the lowest adds 8, capped at three steps.
    int rarityOrdinal = Math.min(3, Math.max(0, stack.getRarity().ordinal()));
    return score + rarityOrdinal * 8.0D;
  }

  public static Quality quality(ItemStack stack) {
    return quality(score(stack));
  }

  /**
   * Thresholds are exclusive and checked in ascending order, so exactly 70 is BLUE and 230 or more
   * is GOLD.
   */
  public static Quality quality(double score) {
    if (score < 70.0D) {
      return Quality.GREEN;
    }
    if (score < 107.0D) {
      return Quality.BLUE;
    }
    if (score < 115.0D) {
      return Quality.PURPLE;
    }
    if (score < 180.0D) {
      return Quality.PINK;
    }
    if (score < 230.0D) {
      return Quality.RED;
    }
    return Quality.GOLD;
  }

  public static List<Candidate> candidates(List<CatalogEntry> pool, Quality target) {
    List<Candidate> candidates = new ArrayList<>();
    for (CatalogEntry entry : pool) {
      if (!entry.food()) {
        continue;
      }
      // One probe stack is reused with its count changed, so a single entry can yield a candidate
      // for each stack size that lands in the target tier.
      ItemStack probe = new ItemStack(entry.item());
      int maxCount = Math.max(1, probe.getMaxStackSize());
      for (int count = 1; count <= maxCount; count++) {
        probe.setCount(count);
        double score = score(probe);
        if (quality(score) == target) {
          candidates.add(new Candidate(entry, count, score, quantityWeight(count)));
        }
      }
    }
    return List.copyOf(candidates);
  }

  public static List<Candidate> nearestCandidates(List<CatalogEntry> pool, Quality target) {
    List<Candidate> nearest = List.of();
    // Tiers are tried outward from the target, lower before higher at each distance; the result is
    // empty only when no food entry reaches any tier.
    for (int distance = 0; distance < Quality.values().length; distance++) {
      int lower = target.ordinal() - distance;
      int upper = target.ordinal() + distance;
      if (lower >= 0) {
        nearest = candidates(pool, Quality.values()[lower]);
        if (!nearest.isEmpty()) {
          return nearest;
        }
      }
      if (distance > 0 && upper < Quality.values().length) {
        nearest = candidates(pool, Quality.values()[upper]);
        if (!nearest.isEmpty()) {
          return nearest;
        }
      }
    }
    return nearest;
  }

  public static Candidate weightedChoice(List<Candidate> candidates, double unitRoll) {
    if (candidates.isEmpty()) {
      return null;
    }
    double total = candidates.stream().mapToDouble(Candidate::weight).sum();
    // The roll is clamped below 1 and scaled by the weight sum; e.g. weights 1 and 0.39 with roll
    // 0.8 give 1.11, past the first running total, so the second candidate wins.
    double roll = Math.max(0.0D, Math.min(Math.nextDown(1.0D), unitRoll)) * total;
    double cursor = 0.0D;
    for (Candidate candidate : candidates) {
      cursor += candidate.weight();
      if (roll < cursor) {
        return candidate;
      }
    }
    // Reached only when rounding leaves the roll at or above the final running total.
    return candidates.getLast();
  }

  private static double placeableFoodScore(ItemStack stack) {
    ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
    if (id == null) {
      return 92.0D;
    }
    String path = id.getPath().toLowerCase(Locale.ROOT);
    // Checks run in this order, so a path holding several tokens gets the first matching score.
    if (path.contains("feast") || path.contains("banquet")) {
      return 122.0D;
    }
    if (path.contains("pizza") || path.contains("pie")) {
      return 112.0D;
    }
    if (path.contains("cake")) {
      return 100.0D;
    }
    return 92.0D;
  }

  private static boolean containsFoodBlockToken(String value) {
    return value.contains("cake")
        || value.contains("pizza")
        || value.contains("pie")
        || value.contains("feast")
        || value.contains("banquet");
  }

  private static double quantityWeight(int count) {
    // Count 1 weighs 1 and count 2 about 0.39; past 8 an extra exponential damping applies, e.g.
    // count 16 ≈ 0.024 × e^-2 ≈ 0.0032.
    double weight = 1.0D / Math.pow(count, 1.35D);
    if (count > 8) {
      weight *= Math.exp(-(count - 8) / 4.0D);
    }
    return weight;
  }

  private static double log2(double value) {
    // Inputs below 1 are clamped, so the result is never negative.
    return Math.log(Math.max(1.0D, value)) / LOG_2;
  }

  private FoodQualityScorer() {
  }

  public record Candidate(CatalogEntry entry, int count, double score, double weight) {
    public ItemStack stack() {
      return new ItemStack(entry.item(), count);
    }

    public Quality quality() {
      return FoodQualityScorer.quality(score);
    }
  }
}
