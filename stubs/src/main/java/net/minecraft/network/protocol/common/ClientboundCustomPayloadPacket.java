// Stand-in for Minecraft's ClientboundCustomPayloadPacket (stubs/): a mod payload sent down a player's connection.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<Object> {}
