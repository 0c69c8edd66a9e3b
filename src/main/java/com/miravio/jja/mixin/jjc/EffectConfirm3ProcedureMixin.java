/*
 * Lets EffectConfirm3ProcedureAdapter swap or cancel each effect removal in
 * EffectConfirm3Procedure.execute, handing the resulting effect on to the native removal.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.EffectConfirm3ProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.procedures.EffectConfirm3Procedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = EffectConfirm3Procedure.class, remap = false)
public abstract class EffectConfirm3ProcedureMixin {

    /** Every effect removal in execute; an effect the adapter maps to null is kept (nothing removed). */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21195_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$resolveRemovedEffect(LivingEntity living, MobEffect effect, Operation<Boolean> original) {
        MobEffect removed = EffectConfirm3ProcedureAdapter.resolveRemovedEffect(effect);
        // When the adapter returns null, original is never called and false is reported, as if
        // nothing was removed. Otherwise the result is the native removal's result for the mapped
        // effect.
        return removed != null && original.call(living, removed);
    }
}
