/*
 * Runs each boolean that execute returns through an adapter, together with the procedure's entity
 * argument.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.CanPassThroughBarriersProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.CanPassThroughBarriersProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = CanPassThroughBarriersProcedure.class, remap = false)
public abstract class CanPassThroughBarriersProcedureMixin {

    /**
     * An entity JJA lets through a barrier passes, whatever the native answer.
     */
    @ModifyReturnValue(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static boolean jja$canPassThroughBarrier(boolean original, @Local(argsOnly = true) Entity entity) {
        // The native result arrives as original, and whatever the adapter returns becomes
        // execute's result; with no ordinal given, @Local needs execute to have exactly one Entity
        // argument.
        return CanPassThroughBarriersProcedureAdapter.canPassThroughBarrier(original, entity);
    }
}
