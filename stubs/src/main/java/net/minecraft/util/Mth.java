// Stand-in for Minecraft's Mth (stubs/): only the math helpers this mod uses.
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
}
