/*
 * Runs the adapter's projection-frame acceleration at the start of every projection sorcery AI
 * call, before the native procedure's body.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AIProjectionSorceryProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AIProjectionSorceryProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIProjectionSorceryProcedure.class, remap = false)
public abstract class AIProjectionSorceryProcedureMixin {

    /**
     * Projection frames are accelerated first; the native procedure then continues on its own path.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$accelerateProjectionFrames(CallbackInfo ci, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity entity) {
        // The injection is not cancellable, so the native body always runs afterwards and sees any
        // change the adapter made to the world or the entity.
        AIProjectionSorceryProcedureAdapter.accelerateProjectionFrames(world, entity);
    }
}
