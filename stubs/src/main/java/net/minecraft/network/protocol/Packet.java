// Stand-in for Minecraft's Packet (stubs/): a game packet bound for listener type T.
package net.minecraft.network.protocol;

public interface Packet<T> {}
