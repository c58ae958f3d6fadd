// Stand-in for Minecraft's ByteBufCodecs (stubs/): only the codecs this mod uses (typed on FriendlyByteBuf, which here wraps the Netty buffer).
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
}
