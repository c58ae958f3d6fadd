// Stand-in for Minecraft's ClientGamePacketListener (stubs/): the client side of play packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {}
