/*
 * Client handlers for three server payloads. Each handler defers its work with enqueueWork instead
 * of acting on the network thread. Results open an OpeningScreen, catalog syncs update
 * ClientCatalogState and refresh any open CatalogScreen, and config refreshes are only stored.
 */
package com.selbezo.client;

import com.selbezo.network.CatalogSyncPayload;
import com.selbezo.network.ConfigRefreshPayload;
import com.selbezo.network.OpenResultsPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientPayloadHandler {
    private ClientPayloadHandler() {
    }

    public static void handleOpenResults(OpenResultsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> Minecraft.getInstance().setScreen(new OpeningScreen(payload)));
    }

    public static void handleCatalogSync(CatalogSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // State is updated before the refresh so an open CatalogScreen reads the new data.
            ClientCatalogState.apply(payload);
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof CatalogScreen catalogScreen) {
                catalogScreen.refreshFromServer();
            }
        });
    }

    public static void handleConfigRefresh(ConfigRefreshPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientCatalogState.apply(payload));
    }
}
