// Stand-in for NeoForge's PayloadRegistrar (stubs/): payload codecs/handlers; delivers a payload via a codec round trip to its handler when the receiver is the local player (or none is connected).
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Entry<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}
    private static final Map<ResourceLocation, Entry<?>> CLIENTBOUND = new ConcurrentHashMap<>();
    /**
     * The version is ignored here, while NeoForge uses it to check that both sides share the same
     * network version.
     */
    public PayloadRegistrar(String version) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (CLIENTBOUND.putIfAbsent(type.id(), new Entry<>(codec, handler)) != null) throw new IllegalStateException("Payload registered twice: " + type.id());
        return this;
    }

    public static java.util.Set<ResourceLocation> clientbound() { return CLIENTBOUND.keySet(); }
    /** The decoded payloads the given player's client was sent, oldest first, as kept on its connection. */
    public static List<CustomPacketPayload> received(ServerPlayer player) {
        return player.connection.sentPackets().stream().filter(p -> p instanceof ClientboundCustomPayloadPacket)
                .map(p -> ((ClientboundCustomPayloadPacket) p).payload()).toList();
    }

    @SuppressWarnings("unchecked")
    /** Returns the payload as the client decoded it. */
    public static <T extends CustomPacketPayload> T sendToClient(Player receiver, T payload) {
        Entry<T> entry = (Entry<T>) CLIENTBOUND.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload: " + payload.type().id());
        // Encodes against empty registry access, where NeoForge uses the connection's registries.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        entry.codec().encode(buf, payload);
        T decoded = entry.codec().decode(buf);
        Player local = Minecraft.getInstance().player;
        if (local != null && !local.getUUID().equals(receiver.getUUID())) return decoded;
        entry.handler().handle(decoded, new IPayloadContext() {
            // Runs the task at once on the calling thread, while NeoForge queues it for the game's
            // main thread.
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
            @Override public Player player() { return receiver; }
        });
        return decoded;
    }
}
