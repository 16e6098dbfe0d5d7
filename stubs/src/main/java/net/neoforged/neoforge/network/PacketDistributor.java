// Stand-in for the host (NeoForge): a loopback; each payload is encoded, decoded from the bytes and handed to the other side's handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.host.Host;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Delivery happens in-process on the calling thread, so the receiving handler has already run when
 * sendToPlayer or sendToServer returns. NeoForge instead writes the payload to the connection and
 * handles it on the other side once it arrives.
 */
public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(PayloadRegistrar.TO_CLIENT, "to client", player, payload);
        for (CustomPacketPayload more : payloads) deliver(PayloadRegistrar.TO_CLIENT, "to client", player, more);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player player = Minecraft.getInstance().player;
        deliver(PayloadRegistrar.TO_SERVER, "to server", player, payload);
        for (CustomPacketPayload more : payloads) deliver(PayloadRegistrar.TO_SERVER, "to server", player, more);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<ResourceLocation, PayloadRegistrar.Registration<?>> registry,
                                                                String direction, Player player, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) registry.get(id);
        if (registration == null) throw new IllegalStateException("No handler registered for payload " + id + " " + direction);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        registration.codec().encode(buf, (T) payload);
        Host.print("[packet] " + id + " " + direction + ", " + buf.readableBytes() + " bytes");
        T decoded = registration.codec().decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        registration.handler().handle(decoded, () -> player);
    }

    private PacketDistributor() {}
}
