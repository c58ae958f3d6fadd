// Stand-in for Blaze3D's BufferUploader (stubs/): draws nothing and releases the mesh.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) { mesh.close(); }
}
