// Stand-in for Minecraft's NbtIo (stubs/): the binary NBT form of a compound, for buffers and files.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {}
    public static void write(CompoundTag tag, DataOutput out) throws IOException { out.writeByte(Tag.TAG_COMPOUND); out.writeUTF(""); tag.write(out); }
    /**
     * No size budget is counted, unlike Minecraft's accounter.
     */
    public static CompoundTag read(DataInput in) throws IOException {
        if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound");
        in.readUTF();
        return (CompoundTag) readTag(Tag.TAG_COMPOUND, in, 0);
    }
    private static Tag readTag(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested too deeply");
        // Only these eight types are read; short, long, byte-array and long-array tags throw here,
        // though Minecraft reads them.
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: { int n = in.readInt(); if (n < 0) throw new IOException("Negative length"); int[] a = new int[n]; for (int i = 0; i < n; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LIST: { byte type = in.readByte(); int n = in.readInt(); ListTag l = new ListTag(); for (int i = 0; i < n; i++) l.add(readTag(type, in, depth + 1)); return l; }
            case Tag.TAG_COMPOUND: { CompoundTag c = new CompoundTag(); for (byte t; (t = in.readByte()) != 0; ) { String k = in.readUTF(); c.put(k, readTag(t, in, depth + 1)); } return c; }
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }
}
