// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine: only the members the mod's mixin targets.
// No particle is made or ticked here.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    /** createParticle. */
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
        return null;
    }

    /** tick. */
    public void m_107388_() {
    }
}
