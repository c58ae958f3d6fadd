// Stand-in for Minecraft's Tag (stubs/): one node of the in-memory NBT tree.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /**
     * There are no constants for ids 0, 2, 4, 7 and 12, which Minecraft's Tag defines.
     */
    byte TAG_BYTE = 1, TAG_INT = 3, TAG_FLOAT = 5, TAG_DOUBLE = 6, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_ANY_NUMERIC = 99;
    byte getId();
    Tag copy();
    void write(DataOutput out) throws IOException;
    default String getAsString() { return toString(); }
}
