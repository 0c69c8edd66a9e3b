/*
 * Brackets JJC's projectile flying tick with a particle context from the adapter. It is entered at
 * HEAD with the projectile and its source entity and left at RETURN. No other call in execute is
 * changed.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.BulletNailWhileProjectileFlyingTickProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.BulletNailWhileProjectileFlyingTickProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BulletNailWhileProjectileFlyingTickProcedure.class, remap = false)
public abstract class BulletNailWhileProjectileFlyingTickProcedureMixin {
    /**
     * Enters the particle context of the projectile and its owner at HEAD; the matching exit sits at
     * every normal return of execute.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$enterCEParticleContext(LevelAccessor world, double x, double y, double z, Entity entity, Entity immediatesourceentity, CallbackInfo callbackInfo) {
        BulletNailWhileProjectileFlyingTickProcedureAdapter.enterCEParticleContext(entity, immediatesourceentity);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$exitCEParticleContext(LevelAccessor world, double x, double y, double z, Entity entity, Entity immediatesourceentity, CallbackInfo callbackInfo) {
        // exit takes no arguments, so it ends the current context instead of naming the projectile
        // and source entity given at HEAD.
        BulletNailWhileProjectileFlyingTickProcedureAdapter.exitCEParticleContext();
    }
}
