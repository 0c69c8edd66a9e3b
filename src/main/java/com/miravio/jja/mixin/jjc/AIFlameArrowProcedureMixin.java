package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.AIFlameArrowProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AIFlameArrowProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AIFlameArrowProcedure.class, remap = false)
public abstract class AIFlameArrowProcedureMixin {
    /**
     * Every CompoundTag.m_128347_ write in execute is seen before it is made; the adapter marks only
     * a zero dust_amount write over positive dust, and the value is written unchanged.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$markDustBackedOpen(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        original.call(tag, key, AIFlameArrowProcedureAdapter.markDustBackedOpen(entity, tag, key, value));
    }
}
