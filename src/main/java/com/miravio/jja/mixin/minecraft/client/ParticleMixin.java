/*
 * Adds the DomainParticleAccess methods to Particle, each passing the particle itself and its
 * argument on to ParticleAdapter.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.ParticleAdapter;
import com.miravio.jja.integration.minecraft.client.DomainParticleAccess;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Particle.class)
public abstract class ParticleMixin implements DomainParticleAccess {
    @Override
    public void jja$setLevel(ClientLevel level) {
        // Casting through Object is needed because the mixin class is not a Particle subtype at
        // compile time.
        ParticleAdapter.setLevel((Particle) (Object) this, level);
    }

    @Override
    public void jja$setOldPosition(Vec3 position) {
        ParticleAdapter.setOldPosition((Particle) (Object) this, position);
    }
}
