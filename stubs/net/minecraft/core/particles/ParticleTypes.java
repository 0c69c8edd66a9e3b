// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: only the members this mod calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123797_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123808_ = new SimpleParticleType(false);

    private ParticleTypes() {
    }
}
