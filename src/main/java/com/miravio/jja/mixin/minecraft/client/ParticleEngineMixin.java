package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.ParticleEngineAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.ParticleOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ParticleEngine.class)
public abstract class ParticleEngineMixin {
    /** Every particle createParticle returns is marked with its options and spawn position (Six Eyes). */
    @Inject(method = "m_107370_", at = @At("RETURN"), remap = false, require = 1)
    private void jja$markCreatedParticle(ParticleOptions options, double x, double y, double z, double xSpeed,
                                         double ySpeed, double zSpeed, CallbackInfoReturnable<Particle> cir) {
        ParticleEngineAdapter.markCreatedParticle(options, cir.getReturnValue(), x, y, z);
    }

    /**
     * The render type tick files a new particle under: a marked CE particle gets its depth-bypass
     * type. Place inferred: every getRenderType call in tick.
     */
    @WrapOperation(
            method = "m_107388_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/particle/Particle;m_7556_()Lnet/minecraft/client/particle/ParticleRenderType;"),
            remap = false,
            require = 1
    )
    private ParticleRenderType jja$resolveRenderType(Particle particle, Operation<ParticleRenderType> original) {
        return ParticleEngineAdapter.resolveRenderType(particle, original.call(particle));
    }
}
