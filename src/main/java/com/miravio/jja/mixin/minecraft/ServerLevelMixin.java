package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.ServerLevelAdapter;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {
    /**
     * Replaces the particle argument at HEAD of both public sendParticles, so what is sent is the
     * particle the CE remap gives.
     */
    @ModifyVariable(method = {"m_8767_", "m_8624_"}, at = @At("HEAD"), argsOnly = true, remap = false, require = 1)
    private ParticleOptions jja$remapCEParticle(ParticleOptions particle) {
        return ServerLevelAdapter.remapCEParticle(particle);
    }
}
