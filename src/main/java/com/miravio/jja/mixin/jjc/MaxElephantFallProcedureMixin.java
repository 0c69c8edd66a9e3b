package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.MaxElephantFallProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.MaxElephantFallProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * resolveStoredDouble sits on a read inside the procedure's body and is not joined here.
 */
@Mixin(value = MaxElephantFallProcedure.class, remap = false)
public abstract class MaxElephantFallProcedureMixin {

    /**
     * Fall tracking advances before the native tick reads it.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$tickFallDamageTracking(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        MaxElephantFallProcedureAdapter.tickFallDamageTracking(entity);
    }
}
