// Stand-in for NeoForge's PacketDistributor (stubs/): sends payloads on the player's connection and hands them to the client (see PayloadRegistrar).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
        PayloadRegistrar.sendToClient(player, payload);
        for (CustomPacketPayload p : payloads) { player.connection.send(new ClientboundCustomPayloadPacket(p)); PayloadRegistrar.sendToClient(player, p); }
    }
}
