// Stand-in for NeoForge's PacketDistributor (stubs/): sends payloads down the player's connection to its client (see PayloadRegistrar).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload p : payloads) send(player, p);
    }
    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Unlike NeoForge, this may run the client handler at once and sends the decoded copy.
        player.connection.send(new ClientboundCustomPayloadPacket(PayloadRegistrar.sendToClient(player, payload)));
    }
}
