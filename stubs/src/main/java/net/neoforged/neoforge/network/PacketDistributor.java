// Stand-in for NeoForge's PacketDistributor (stubs/): hands payloads to the player's client (see PayloadRegistrar).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadRegistrar.sendToClient(player, payload);
        for (CustomPacketPayload p : payloads) PayloadRegistrar.sendToClient(player, p);
    }
}
