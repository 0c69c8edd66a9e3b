package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.DomainExpansionOnEffectActiveTickProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.DomainExpansionOnEffectActiveTickProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The adapter's fallback-value hooks (radius, clash thresholds, intervals, sure hit) sit on values
 * inside the procedure's body and are not joined here.
 */
@Mixin(value = DomainExpansionOnEffectActiveTickProcedure.class, remap = false)
public abstract class DomainExpansionOnEffectActiveTickProcedureMixin {

    /**
     * The active-tick work and the counters advance before the native tick.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$onActiveTick(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        if (entity == null) {
            return;
        }
        DomainExpansionOnEffectActiveTickProcedureAdapter.onActiveTick(entity);
        DomainExpansionOnEffectActiveTickProcedureAdapter.tickCounter(entity);
    }

    /**
     * Post-tick work sees the state the native tick left, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$onPostActiveTick(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        if (entity != null) {
            DomainExpansionOnEffectActiveTickProcedureAdapter.onPostActiveTick(entity);
        }
    }
}
