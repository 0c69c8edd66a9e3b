package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.ServerLevelAdapter;

import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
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

    /**
     * The distance the private per-player send checks (32, or 512 for a long-distance packet): a CE
     * particle reaches a Six Eyes viewer, or any viewer inside the Sukuna targeted scope, five times
     * as far.
     */
    @ModifyArg(
            method = "m_8636_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/core/BlockPos;m_203195_(Lnet/minecraft/core/Position;D)Z"),
            index = 1,
            remap = false,
            require = 1
    )
    private double jja$resolveParticleSendDistance(double distance, @Local(argsOnly = true) ServerPlayer viewer,
                                                   @Local(argsOnly = true) boolean longDistance,
                                                   @Local(argsOnly = true) Packet<?> packet) {
        return ServerLevelAdapter.resolveParticleSendDistance(distance, viewer, longDistance, packet);
    }
}
