// Stand-in for Blaze3D's VertexSorting (stubs/): the sort order constant this mod passes.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting() {};
}
