/*
 * Item that stands for one case type: using it on the server hands the player, hand and case type
 * to BoxOpeningService.open, and hovering it lists which key opens it plus two fixed hint lines.
 * The case type is fixed at construction and read back through type().
 */
package com.selbezo;

import com.selbezo.opening.BoxOpeningService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class BoxItem extends Item {
    private final CaseType type;

    public BoxItem(CaseType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public CaseType type() {
        return type;
    }

    /**
     * Opening runs only on the logical server and only for a ServerPlayer. The client side just
     * reports success so the hand swings, while the server returns a consume result for the held
     * stack.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            BoxOpeningService.open(serverPlayer, hand, type);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The key name is translated from the case's keyId, so GRASS shows the entry
        // item.mc_box.dirt_key inside the key line.
        tooltip.add(Component.translatable(
                "item.mc_box.case.tooltip.key",
                Component.translatable("item.mc_box." + type.keyId())
        ).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.mc_box.case.tooltip.open").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.mc_box.case.tooltip.inspect").withStyle(ChatFormatting.DARK_GRAY));
    }
}
