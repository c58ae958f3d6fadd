/*
 * Mixin accessor interface that exposes a setter for a Connection's Netty channel field.
 */
package net.pelvanor.mageadditions.mixin;

import io.netty.channel.Channel;

import net.minecraft.network.Connection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Connection.class)
public interface ConnectionAccessor {
    @Accessor("channel")
    void mageadditions$setChannel(Channel channel);
}
