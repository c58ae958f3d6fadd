// Stand-in for Minecraft's FriendlyByteBuf (stubs/): the game's encodings over a real Netty ByteBuf (wraps it, does not extend it).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private final ByteBuf source;
    public FriendlyByteBuf(ByteBuf source) { this.source = source; }
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { source.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        source.writeByte(v); return this;
    }
    public int readVarInt() {
        int value = 0;
        for (int i = 0; i < 5; i++) { byte b = source.readByte(); value |= (b & 0x7F) << 7 * i; if ((b & 0x80) == 0) return value; }
        throw new IllegalArgumentException("VarInt too big");
    }
    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, 32767); }
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // IllegalArgumentException here, where Minecraft throws Netty's EncoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big: " + s.length() + " > " + maxLength);
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too big: " + bytes.length + " bytes");
        writeVarInt(bytes.length); source.writeBytes(bytes); return this;
    }
    public String readUtf() { return readUtf(32767); }
    public String readUtf(int maxLength) {
        int n = readVarInt();
        // IllegalArgumentException here, where Minecraft throws DecoderException for such lengths.
        if (n < 0 || n > maxLength * 3 || n > source.readableBytes()) throw new IllegalArgumentException("Bad string length " + n);
        String s = source.readCharSequence(n, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new IllegalArgumentException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }
    public FriendlyByteBuf writeUUID(UUID id) { source.writeLong(id.getMostSignificantBits()); source.writeLong(id.getLeastSignificantBits()); return this; }
    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { source.writeLong(pos.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(source.readLong()); }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        // Also writes the empty root name, which Minecraft's network form leaves out, so the bytes
        // differ.
        try { if (tag == null) source.writeByte(0); else NbtIo.write(tag, new ByteBufOutputStream(source)); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }
    public CompoundTag readNbt() {
        if (source.getByte(source.readerIndex()) == 0) { source.readByte(); return null; }
        // No size budget, and IllegalArgumentException where Minecraft throws EncoderException.
        try { return NbtIo.read(new ByteBufInputStream(source)); } catch (IOException e) { throw new IllegalArgumentException(e); }
    }
}
