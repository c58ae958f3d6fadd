// Stand-in for Minecraft's FloatTag (stubs/): an immutable float tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;
    private FloatTag(float data) { this.data = data; }
    /**
     * Always allocates, while the game reuses one instance for zero.
     */
    public static FloatTag valueOf(float data) { return new FloatTag(data); }
    @Override public byte getId() { return 5; }
    @Override public Number getAsNumber() { return data; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(data); }
}
