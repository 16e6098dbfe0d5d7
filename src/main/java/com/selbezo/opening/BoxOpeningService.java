/*
 * Opens loot boxes on the server and hands out the rewards. `open` checks the held box and sets a
 * batch size from the box count, the keys carried and a config cap. It rolls one quality per
 * reward and builds each reward through `createReward`. Only then does it take the boxes and keys,
 * put the rewards into the inventory and send copies to the client. Food pools go through
 * `FoodQualityScorer`. Other pools try random enchanting until the scored quality matches the
 * target, or else fall back to a catalog entry picked by its listed quality. Every reward gets
 * custom-data tags recording its quality.
 */
package com.selbezo.opening;

import com.selbezo.BoxItem;
import com.selbezo.CaseType;
import com.selbezo.SelbeZo;
import com.selbezo.SelbeZoConfig;
import com.selbezo.ModItems;
import com.selbezo.PoolType;
import com.selbezo.Quality;
import com.selbezo.WearTier;
import com.selbezo.catalog.CatalogEditor;
import com.selbezo.catalog.CatalogEntry;
import com.selbezo.catalog.FoodQualityScorer;
import com.selbezo.catalog.LootCatalog;
import com.selbezo.network.OpenResultsPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.network.PacketDistributor;

public final class BoxOpeningService {
    private BoxOpeningService() {}

    public static void open(ServerPlayer player, InteractionHand hand, CaseType type) {
        // The 10-tick cooldown added below makes this check block rapid repeat opens of the same
        // box type.
        if (player.getCooldowns().isOnCooldown(ModItems.box(type))) return;
        ItemStack boxStack = player.getItemInHand(hand);
        if (!(boxStack.getItem() instanceof BoxItem boxItem) || boxItem.type() != type) return;

        boolean creative = player.hasInfiniteMaterials();
        // Creative players need no keys, so keyCount is set to the box count and only the box
        // count and the cap limit the batch.
        int keyCount = creative ? boxStack.getCount() : countKeys(player.getInventory(), ModItems.key(type));
        int requested = player.isShiftKeyDown() ? boxStack.getCount() : 1;
        // For example, shift held with 5 boxes and 3 keys under a cap of 10 gives min(10, min(5,
        // 3)) = 3.
        int batch = Math.min(SelbeZoConfig.MAX_BATCH_OPEN.get(), Math.min(requested, keyCount));
        if (batch <= 0) {
            player.displayClientMessage(Component.translatable("message.mc_box.no_key", Component.translatable("item.mc_box." + type.keyId())), true);
            return;
        }

        // All rewards are built before anything is consumed, so boxes and keys are only taken once
        // the rewards exist.
        List<ItemStack> rewards = new ArrayList<>(batch);
        for (int i = 0; i < batch; i++) {
            Quality quality = SelbeZoConfig.roll(type, player.getRandom());
            rewards.add(createReward(player, type, quality));
        }

        if (!creative) {
            boxStack.shrink(batch);
            consumeKeys(player.getInventory(), ModItems.key(type), batch);
        }

        player.getCooldowns().addCooldown(ModItems.box(type), 10);
        // Inventory.add shrinks the stack it is given, so the payload is built from separate
        // copies to report the full rolled counts.
        List<ItemStack> payloadRewards = rewards.stream().map(ItemStack::copy).toList();
        for (ItemStack stack : rewards) {
            ItemStack remaining = stack.copy();
            // When add returns false the leftover part of the copy is dropped at the player
            // instead of being lost.
            if (!player.getInventory().add(remaining) && !remaining.isEmpty()) {
                player.drop(remaining, false);
            }
        }
        PacketDistributor.sendToPlayer(player, new OpenResultsPayload(type.id(), payloadRewards));
    }

    private static ItemStack createReward(ServerPlayer player, CaseType type, Quality target) {
        List<CatalogEntry> all = LootCatalog.entries(type.pool());
        // An empty pool is logged and yields a wooden sword, so open still has a stack to hand
        // out.
        if (all.isEmpty()) {
            SelbeZo.LOGGER.error("No eligible items for {}", type.id());
            return new ItemStack(Items.WOODEN_SWORD);
        }
        if (type.pool() == PoolType.FOOD) {
            return createFoodReward(player, type, target, all);
        }
        int enchantPercent = CatalogEditor.getEnchantPercent(type);
        // A negative per-type percentage means the type has no own setting, and the global config
        // value is used.
        if (enchantPercent < 0) enchantPercent = SelbeZoConfig.ENCHANTED_PERCENT.get();
        // Enchanting is also forced when no catalog entry already has the target quality, since
        // only enchanting can raise an item to it.
        boolean wantsEnchanted = player.getRandom().nextInt(100) < enchantPercent
                || LootCatalog.entries(type.pool(), target).isEmpty();
        if (wantsEnchanted) {
            // Each of up to 64 attempts enchants a fresh stack of a random entry and returns the
            // first whose computed combat quality equals the target; if none match, the code falls
            // through to the plain pick.
            for (int attempt = 0; attempt < 64; attempt++) {
                CatalogEntry rolled = all.get(player.getRandom().nextInt(all.size()));
                ItemStack candidate = new ItemStack(rolled.item());
                applyRandomEnchantments(player, candidate);
                if ((target == Quality.RED || target == Quality.GOLD)
                        && SelbeZoConfig.ALLOW_ONE_OVERLEVEL_ENCHANTMENT.get()) {
                    allowOneOverlevel(candidate);
                }
                // Equipment scoring applies to the whole EQUIPMENT pool, and in the ALL pool only
                // to non-weapon equipment.
                boolean equipmentScore = scoreAsEquipment(type.pool(), rolled);
                if (LootCatalog.combatQuality(candidate, equipmentScore) == target) {
                    applyWear(player, candidate, target);
                    return candidate;
                }
            }
        }
        List<CatalogEntry> exact = LootCatalog.entries(type.pool(), target);
        // Without an exact-quality entry, the entry with the smallest ordinal distance is taken; a
        // target of ordinal 3 with entries at 1 and 4 picks the one at 4.
        CatalogEntry selected = !exact.isEmpty()
                ? exact.get(player.getRandom().nextInt(exact.size()))
                : all.stream().min(Comparator.comparingInt(entry -> Math.abs(entry.quality().ordinal() - target.ordinal())))
                        .orElse(all.getFirst());
        if (exact.isEmpty()) {
            SelbeZo.LOGGER.warn("Falling back from {} to {} for {}", target, selected.quality(), type.id());
        }
        ItemStack stack = new ItemStack(selected.item());
        // The stack is tagged with the target quality even when the fallback entry's own quality
        // differs.
        applyWear(player, stack, target);
        return stack;
    }

    private static ItemStack createFoodReward(ServerPlayer player, CaseType type, Quality target,
                                              List<CatalogEntry> catalog) {
        List<FoodQualityScorer.Candidate> candidates = FoodQualityScorer.candidates(catalog, target);
        if (candidates.isEmpty()) {
            // With no exact item/count combination, the nearest-quality candidates are used
            // instead; weightedChoice then gets a random double in [0, 1).
            candidates = FoodQualityScorer.nearestCandidates(catalog, target);
            SelbeZo.LOGGER.warn("Falling back from food quality {} for {} because no exact item/count combination exists",
                    target, type.id());
        }
        FoodQualityScorer.Candidate selected = FoodQualityScorer.weightedChoice(
                candidates, player.getRandom().nextDouble());
        if (selected == null) {
            SelbeZo.LOGGER.error("No eligible food item/count combinations for {}", type.id());
            return new ItemStack(Items.BREAD);
        }
        ItemStack stack = selected.stack();
        // Food tags store the candidate's own quality and score, not the target, because a
        // fallback candidate can differ from it.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString("mc_box_quality", selected.quality().name());
            tag.putBoolean("mc_box_food", true);
            tag.putDouble("mc_box_food_score", selected.score());
        });
        return stack;
    }

    private static boolean scoreAsEquipment(PoolType pool, CatalogEntry entry) {
        return pool == PoolType.EQUIPMENT || (pool == PoolType.ALL && entry.equipment() && !entry.weapon());
    }

    /**
     * Adds one random curse at level 1 from those the stack supports, or nothing if it supports
     * none.
     */
    private static void addRandomCurse(ServerPlayer player, ItemStack stack) {
        List<Holder.Reference<Enchantment>> curses = player.registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT).holders()
                .filter(holder -> holder.is(EnchantmentTags.CURSE) && stack.supportsEnchantment(holder))
                .toList();
        if (!curses.isEmpty()) {
            stack.enchant(curses.get(player.getRandom().nextInt(curses.size())), 1);
        }
    }

    private static void applyRandomEnchantments(ServerPlayer player, ItemStack stack) {
        int roll = player.getRandom().nextInt(100);
        // Gives 1 enchantment for rolls 0–69, 2 for 70–94 and 3 for 95–99.
        int amount = roll < 70 ? 1 : roll < 95 ? 2 : 3;
        boolean cursed = player.getRandom().nextInt(100) < SelbeZoConfig.CURSE_PERCENT.get();
        if (cursed) {
            int before = EnchantmentHelper.getEnchantmentsForCrafting(stack).size();
            addRandomCurse(player, stack);
            // A curse counts against the amount only if it was actually added, which is checked by
            // comparing the enchantment counts.
            if (EnchantmentHelper.getEnchantmentsForCrafting(stack).size() > before) amount--;
        }
        List<Holder.Reference<Enchantment>> available = new ArrayList<>(player.registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT).holders()
                .filter(holder -> !holder.is(EnchantmentTags.CURSE) && stack.supportsEnchantment(holder))
                .toList());
        while (amount-- > 0 && !available.isEmpty()) {
            int index = player.getRandom().nextInt(available.size());
            Holder.Reference<Enchantment> reference = available.remove(index);
            // The level is uniform from 1 to the max level; Math.max keeps nextInt from getting 0
            // for an enchantment whose max level is 0.
            int level = 1 + player.getRandom().nextInt(Math.max(1, reference.value().getMaxLevel()));
            stack.enchant(reference, level);
            // After each enchant, candidates that clash with anything now on the stack, curses
            // included, are removed so later picks stay compatible.
            available.removeIf(candidate -> !EnchantmentHelper.isEnchantmentCompatible(
                    EnchantmentHelper.getEnchantmentsForCrafting(stack).keySet(), candidate));
        }
    }

    /**
     * Sets the first non-curse enchantment in keySet order to its max level plus one, whatever its
     * current level is.
     */
    private static void allowOneOverlevel(ItemStack stack) {
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        enchantments.keySet().stream()
                .filter(holder -> !holder.is(EnchantmentTags.CURSE))
                .findFirst()
                .ifPresent(holder -> EnchantmentHelper.updateEnchantments(stack,
                        mutable -> mutable.set(holder, holder.value().getMaxLevel() + 1)));
    }

    private static void applyWear(ServerPlayer player, ItemStack stack, Quality target) {
        // Damageable stacks get a loss in [0, 0.99); other stacks get -1, which marks them as
        // indestructible.
        double loss = stack.isDamageableItem() ? player.getRandom().nextDouble() * 0.99D : -1D;
        WearTier wear = loss < 0D ? WearTier.INDESTRUCTIBLE : WearTier.fromLoss(loss);
        if (loss >= 0D) {
            // With max damage 250 and loss 0.5 the damage is 125; the clamp to max−1 keeps the
            // stack from starting broken.
            int damage = Math.min(stack.getMaxDamage() - 1, Math.max(0,
                    (int) Math.round(loss * stack.getMaxDamage())));
            stack.setDamageValue(damage);
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString("mc_box_quality", target.name());
            tag.putString("mc_box_wear", wear.name());
            tag.putDouble("mc_box_initial_loss", loss);
        });
    }

    /**
     * Adds up the key counts across every slot of the inventory container.
     */
    private static int countKeys(Inventory inventory, Item key) {
        int total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(key)) total += stack.getCount();
        }
        return total;
    }

    private static void consumeKeys(Inventory inventory, Item key, int amount) {
        // Consumes from the earliest slots first and stops once the amount is met; open only asks
        // for as many keys as countKeys found.
        for (int i = 0; i < inventory.getContainerSize() && amount > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.is(key)) continue;
            int consumed = Math.min(amount, stack.getCount());
            stack.shrink(consumed);
            amount -= consumed;
        }
    }
}
