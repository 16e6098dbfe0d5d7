/*
 * Adds a listener to the given mod bus that registers the shared inspect key mapping when key
 * mappings are collected.
 */
package com.selbezo.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class ClientModEvents {
    private ClientModEvents() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(ClientModEvents::registerKeys);
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(ClientEvents.INSPECT);
    }
}
