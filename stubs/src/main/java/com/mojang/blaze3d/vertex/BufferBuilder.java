// Stand-in for Blaze3D's BufferBuilder (stubs/): counts the vertices added; nothing reaches a GPU.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;
    private boolean building = true;
    /**
     * The buffer argument is ignored. The real BufferBuilder writes vertex data into it.
     */
    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) { this.mode = mode; this.format = format; }
    @Override public VertexConsumer addVertex(float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        vertices++;
        return this;
    }
    /**
     * UV and colour are dropped here, unlike the real class, which stores them per vertex.
     */
    @Override public VertexConsumer setUv(float u, float v) { return this; }
    @Override public VertexConsumer setColor(int argb) { return this; }
    public MeshData build() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return vertices == 0 ? null : new MeshData(vertices, mode, format);
    }
    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
