// Stand-in for Blaze3D's VertexFormat (stubs/): a named format and the draw modes this mod uses.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode { QUADS }
}
