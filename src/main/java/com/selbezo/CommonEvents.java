/*
 * Wires mod state to game events on the common bus. The DataOverrides reload listener joins each
 * data reload. A tags update rebuilds the loot catalog and pushes it, with the current config, to
 * every online player, and each newly logged-in player gets the same two payloads. Separately it
 * extends item tooltips with quality, wear and loss lines read from the stack's custom data.
 */
package com.selbezo;

import com.selbezo.catalog.DataOverrides;
import com.selbezo.catalog.LootCatalog;
import com.selbezo.network.CatalogSyncPayload;
import com.selbezo.network.ConfigRefreshPayload;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@EventBusSubscriber(modid = SelbeZo.MODID)
public final class CommonEvents {
    @SubscribeEvent
    public static void addReloadListeners(AddReloadListenerEvent event) {
        event.addListener(DataOverrides.INSTANCE);
    }

    @SubscribeEvent
    public static void tagsUpdated(TagsUpdatedEvent event) {
        // The catalog is rebuilt before syncing so players receive the new contents. When
        // getCurrentServer returns null, only the rebuild happens and nothing is sent.
        LootCatalog.rebuild();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) server.getPlayerList().getPlayers().forEach(CommonEvents::sync);
    }

    @SubscribeEvent
    public static void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    private static void sync(ServerPlayer player) {
        // Each player receives the catalog payload before the config payload.
        PacketDistributor.sendToPlayer(player, CatalogSyncPayload.current());
        PacketDistributor.sendToPlayer(player, ConfigRefreshPayload.current());
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        CustomData customData = event.getItemStack().get(DataComponents.CUSTOM_DATA);
        if (customData == null) return;
        CompoundTag nbt = customData.copyTag();
        if (!nbt.contains("mc_box_quality")) return;
        try {
            // valueOf throws IllegalArgumentException for an unknown name. Because the quality
            // line is added before the wear is parsed, a bad wear name still leaves the quality
            // line in place.
            Quality quality = Quality.valueOf(nbt.getString("mc_box_quality"));
            event.getToolTip().add(Component.translatable("tooltip.mc_box.quality", Component.translatable(quality.translationKey())).withStyle(quality.formatting()));
            // Food rewards carry no wear or loss, so they stop after the quality line.
            if (nbt.getBoolean("mc_box_food")) return;
            WearTier wear = WearTier.valueOf(nbt.getString("mc_box_wear"));
            event.getToolTip().add(Component.translatable("tooltip.mc_box.wear", Component.translatable(wear.translationKey())).withStyle(ChatFormatting.GRAY));
            double loss = nbt.getDouble("mc_box_initial_loss");
            // Loss is stored as a fraction and shown as a percent with two decimals in the root
            // locale, so 0.0375 becomes 3.75%. Negative values add no line.
            if (loss >= 0) event.getToolTip().add(Component.translatable("tooltip.mc_box.loss", String.format(Locale.ROOT, "%.2f%%", loss * 100)).withStyle(ChatFormatting.DARK_GRAY));
        } catch (IllegalArgumentException ignored) {
            // Unknown quality or wear names are left without extra tooltip lines.
        }
    }

    private CommonEvents() {
    }
}
