/*
 * Registers the mod's payloads under one protocol version and handles the single server-bound
 * payload, a catalog edit. On a physical client, the three client-bound payloads get real handlers
 * from ClientPayloadHandler. Otherwise they are registered with empty handlers, so their types and
 * codecs still exist for sending. The edit handler runs on the main thread, ignores players
 * without infinite materials, applies the overrides, rebuilds the catalog and then pushes fresh
 * catalog and config snapshots to every online player.
 */
package com.selbezo.network;

import com.selbezo.catalog.CatalogEditor;
import com.selbezo.catalog.LootCatalog;
import com.selbezo.client.ClientPayloadHandler;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetworking {
    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar's version string must match between client and server for these payloads
        // to be accepted.
        PayloadRegistrar registrar = event.registrar("2");
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Client handlers live in a separate method so the server branch never references
            // ClientPayloadHandler.
            registerClientHandler(registrar);
        } else {
            registrar.playToClient(OpenResultsPayload.TYPE, OpenResultsPayload.STREAM_CODEC, (payload, context) -> {});
            registrar.playToClient(CatalogSyncPayload.TYPE, CatalogSyncPayload.STREAM_CODEC, (payload, context) -> {});
            registrar.playToClient(ConfigRefreshPayload.TYPE, ConfigRefreshPayload.STREAM_CODEC, (payload, context) -> {});
        }
        // The edit payload is registered on both distributions, since the server handles it and
        // the client must know its codec to send it.
        registrar.playToServer(
                CatalogEditPayload.TYPE,
                CatalogEditPayload.STREAM_CODEC,
                ModNetworking::handleCatalogEdit);
    }

    private static void handleCatalogEdit(CatalogEditPayload payload, IPayloadContext context) {
        // Runs on the main thread so that editor, catalog and player-list state is not touched
        // from the network thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            // Authority stays server-side: only a player with infinite materials may edit loot.
            if (!player.hasInfiniteMaterials()) {
                return;
            }
            CatalogEditor.applyAll(payload.decodedOverrides(), payload.decodedPoolOverrides(),
                    payload.decodedWeightOverrides(), payload.decodedEnchantOverrides());
            // Rebuilding after applying the overrides makes the snapshot taken below reflect this
            // edit.
            LootCatalog.rebuild();
            if (player instanceof ServerPlayer sp) {
                MinecraftServer server = sp.getServer();
                if (server == null) {
                    return;
                }
                // Re-sync every online player with the updated catalog and config.
                CatalogSyncPayload catalog = CatalogSyncPayload.current();
                // Both snapshots are built once and the same instances are sent to every player.
                ConfigRefreshPayload config = ConfigRefreshPayload.current();
                for (ServerPlayer online : server.getPlayerList().getPlayers()) {
                    PacketDistributor.sendToPlayer(online, catalog);
                    PacketDistributor.sendToPlayer(online, config);
                }
            }
        });
    }

    private static void registerClientHandler(PayloadRegistrar registrar) {
        registrar.playToClient(OpenResultsPayload.TYPE, OpenResultsPayload.STREAM_CODEC, ClientPayloadHandler::handleOpenResults);
        registrar.playToClient(CatalogSyncPayload.TYPE, CatalogSyncPayload.STREAM_CODEC, ClientPayloadHandler::handleCatalogSync);
        registrar.playToClient(ConfigRefreshPayload.TYPE, ConfigRefreshPayload.STREAM_CODEC, ClientPayloadHandler::handleConfigRefresh);
    }

    private ModNetworking() {
    }
}
