package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.TodoAoiEntityIsHurtProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.TodoAoiEntityIsHurtProcedure;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = TodoAoiEntityIsHurtProcedure.class, remap = false)
public abstract class TodoAoiEntityIsHurtProcedureMixin {
    /**
     * The place was inferred: every m_21223_ health read in execute; with body health the procedure
     * sees the effective health of the parts.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21223_()F"), remap = false, require = 1)
    private static float jja$getEffectiveHealth(LivingEntity living, Operation<Float> original) {
        return TodoAoiEntityIsHurtProcedureAdapter.getEffectiveHealth(living, original.call(living));
    }
}
