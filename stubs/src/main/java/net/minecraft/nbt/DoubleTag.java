// Stand-in for Minecraft's DoubleTag (stubs/): an immutable double tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;
    private DoubleTag(double data) { this.data = data; }
    /**
     * Always allocates, while the game reuses one instance for zero.
     */
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }
    @Override public byte getId() { return 6; }
    @Override public Number getAsNumber() { return data; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(data); }
}
