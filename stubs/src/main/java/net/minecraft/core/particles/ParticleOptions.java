// Stand-in for Minecraft's ParticleOptions (stubs/): what a particle send names.
package net.minecraft.core.particles;

public interface ParticleOptions {}
