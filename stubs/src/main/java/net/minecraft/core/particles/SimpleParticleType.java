// Stand-in for Minecraft's SimpleParticleType (stubs/): a particle kind without options.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) {}
}
