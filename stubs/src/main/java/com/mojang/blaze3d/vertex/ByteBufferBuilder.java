// Stand-in for Blaze3D's ByteBufferBuilder (stubs/): native vertex memory, not allocated here.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {}
    @Override public void close() {}
}
