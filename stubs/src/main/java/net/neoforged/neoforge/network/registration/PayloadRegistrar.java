// Stand-in for NeoForge's PayloadRegistrar (stubs/): payload codecs/handlers; delivers a payload via a codec round trip and logs it.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Entry<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}
    private static final Map<ResourceLocation, Entry<?>> CLIENTBOUND = new ConcurrentHashMap<>();
    /** Every payload sent to a client, with its receiver, as the receiving connections would see them. */
    public static final java.util.List<Map.Entry<Player, CustomPacketPayload>> SENT = new java.util.concurrent.CopyOnWriteArrayList<>();
    public PayloadRegistrar(String version) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (CLIENTBOUND.putIfAbsent(type.id(), new Entry<>(codec, handler)) != null) throw new IllegalStateException("Payload registered twice: " + type.id());
        return this;
    }

    public static java.util.Set<ResourceLocation> clientbound() { return CLIENTBOUND.keySet(); }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void sendToClient(Player receiver, T payload) {
        Entry<T> entry = (Entry<T>) CLIENTBOUND.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload: " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        entry.codec().encode(buf, payload);
        T received = entry.codec().decode(buf);
        SENT.add(Map.entry(receiver, received));
        entry.handler().handle(received, new IPayloadContext() {
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
            @Override public Player player() { return receiver; }
        });
    }
}
