/*
 * Appends JJA's domain start bookkeeping to the native start procedure. On each return path of
 * execute, the adapter resets the entity's counter once the native start has run, and the native
 * body itself runs untouched.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DomainExpansionEffectStartedappliedProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.DomainExpansionEffectStartedappliedProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DomainExpansionEffectStartedappliedProcedure.class, remap = false)
public abstract class DomainExpansionEffectStartedappliedProcedureMixin {

    /**
     * Additive: JJA's domain counters, usage record and awards follow the native start.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$resetCounter(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // The entity is an argument of execute and may be null; in that case the reset is skipped.
        if (entity != null) {
            DomainExpansionEffectStartedappliedProcedureAdapter.resetCounter(entity);
        }
    }
}
