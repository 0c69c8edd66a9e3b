/*
 * Picks the jujutsucraft particle for Choso effects: the blue particle when blue is true,
 * otherwise the red one, read from the mod registry on each call.
 */
package com.miravio.jja.integration.jjc.adapter.client;

import com.miravio.jja.jujutsu.ct.jjc.character.choso.client.JjcChosoParticlePort;

import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.minecraft.core.particles.ParticleOptions;

public final class JjcChosoParticleAdapter implements JjcChosoParticlePort.Resolver {
    @Override
    public ParticleOptions resolve(boolean blue) {
        return blue
                ? JujutsucraftModParticleTypes.PARTICLE_BLUE.get()
                : JujutsucraftModParticleTypes.PARTICLE_RED.get();
    }
}
