// Stand-in for Minecraft's Connection (stubs/): holds the Netty channel that ConnectionAccessor replaces.
package net.minecraft.network;

import io.netty.channel.Channel;

public class Connection {
    private Channel channel;
}
