// Stand-in for Minecraft's ParticleTypes (stubs/): only the particles this mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType POOF = new SimpleParticleType(false);
    private ParticleTypes() {}
}
