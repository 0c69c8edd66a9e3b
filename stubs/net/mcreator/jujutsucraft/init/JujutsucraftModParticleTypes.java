// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes: only the members this mod calls.
package net.mcreator.jujutsucraft.init;

import java.util.function.Supplier;

import net.minecraft.core.particles.SimpleParticleType;

public class JujutsucraftModParticleTypes {
    public static final Supplier<SimpleParticleType> PARTICLE_BLUE = particle();
    public static final Supplier<SimpleParticleType> PARTICLE_RED = particle();

    private static Supplier<SimpleParticleType> particle() {
        SimpleParticleType type = new SimpleParticleType(false);
        return () -> type;
    }
}
