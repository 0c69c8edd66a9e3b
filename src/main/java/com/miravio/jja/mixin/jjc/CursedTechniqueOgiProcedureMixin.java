/*
 * Wraps each LivingEntity.m_21223_ call inside CursedTechniqueOgiProcedure.execute, so the native
 * procedure works with the float that CursedTechniqueOgiProcedureAdapter.getEffectiveHealth
 * returns instead of the raw value.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.CursedTechniqueOgiProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueOgiProcedure;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = CursedTechniqueOgiProcedure.class, remap = false)
public abstract class CursedTechniqueOgiProcedureMixin {

    /** Every health read in execute is the read entity's effective (body-part) health. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21223_()F"), remap = false, require = 1)
    private static float jja$getEffectiveHealth(LivingEntity living, Operation<Float> original) {
        // The native read still runs once per wrapped call, and its float goes to the adapter with
        // the same entity. With require = 1, Mixin fails to apply if execute has no such call.
        return CursedTechniqueOgiProcedureAdapter.getEffectiveHealth(living, original.call(living));
    }
}
