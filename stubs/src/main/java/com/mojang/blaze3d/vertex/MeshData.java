// Stand-in for Blaze3D's MeshData (stubs/): a built vertex batch, by count only.
package com.mojang.blaze3d.vertex;

public record MeshData(int vertexCount, VertexFormat.Mode mode, VertexFormat format) implements AutoCloseable {
    /**
     * No sorting happens here, unlike Blaze3D.
     */
    public void sortQuads(ByteBufferBuilder indexBuffer, VertexSorting sorting) {}
    @Override public void close() {}
}
