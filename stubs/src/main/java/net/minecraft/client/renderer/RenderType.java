// Stand-in for Minecraft's RenderType (stubs/): the translucent layer; drawing releases the mesh only.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType {
    private static final RenderType TRANSLUCENT = new RenderType(DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private RenderType(VertexFormat format, VertexFormat.Mode mode) { this.format = format; this.mode = mode; }
    public static RenderType translucent() { return TRANSLUCENT; }
    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    /**
     * Only closes the mesh, while the game's draw also uploads and renders it.
     */
    public void draw(MeshData mesh) { mesh.close(); }
}
