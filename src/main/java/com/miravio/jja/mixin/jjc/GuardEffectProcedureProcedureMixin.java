/*
 * Makes the guard procedure's m_21023_ effect checks also report the GUARD effect when the native
 * check fails but the adapter, given the second Entity argument of execute, says Mahoraga's
 * missing automatic just guard should run. Every other effect check, and any check that already
 * passes, returns its native answer unchanged.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.GuardEffectProcedureProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.GuardEffectProcedureProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Mahoraga's automatic just guard counts as the defender's guard effect.
 */
@Mixin(value = GuardEffectProcedureProcedure.class, remap = false)
public abstract class GuardEffectProcedureProcedureMixin {

    /**
     * Every GUARD effect test in execute; a missing automatic just guard reads as present. Inferred.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$exposeMahoragaAutoJustGuard(LivingEntity living, MobEffect effect,
            Operation<Boolean> original, @Local(argsOnly = true, ordinal = 1) Entity entity) {
        // Java binds && before ||, so this reads native || (GUARD && adapter). The native check
        // always runs first, and when it is true the adapter is never consulted. For effects other
        // than GUARD the result is exactly the native one.
        return original.call(living, effect) || effect == JujutsucraftModMobEffects.GUARD.get()
                && GuardEffectProcedureProcedureAdapter.shouldRunMissingMahoragaAutoJustGuard(entity);
    }
}
