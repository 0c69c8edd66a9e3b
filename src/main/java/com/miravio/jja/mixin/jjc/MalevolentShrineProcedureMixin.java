/*
 * Every health value JJC's Malevolent Shrine procedure reads inside execute comes from
 * MalevolentShrineProcedureAdapter, which is given the entity and the native health. The
 * procedure's health-based decisions are therefore made on the adapter's value.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.MalevolentShrineProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.procedures.MalevolentShrineProcedure;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = MalevolentShrineProcedure.class, remap = false)
public abstract class MalevolentShrineProcedureMixin {

    /**
     * Every health read in execute (inferred: each LivingEntity.m_21223_ call) sees the effective
     * health of JJA's body health.
     */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21223_()F"),
            remap = false,
            require = 1)
    private static float jja$getEffectiveHealth(LivingEntity entity, Operation<Float> original) {
        // The native health is read first and passed on as the fallback. The adapter's float
        // replaces it at this call site for the rest of execute.
        return MalevolentShrineProcedureAdapter.getEffectiveHealth(entity, original.call(entity));
    }
}
