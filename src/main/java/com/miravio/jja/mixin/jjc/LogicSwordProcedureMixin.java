package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.LogicSwordProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.LogicSwordProcedure;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = LogicSwordProcedure.class, remap = false)
public abstract class LogicSwordProcedureMixin {
    /**
     * Every LivingEntity.m_6844_ read in execute; the adapter changes only the slots it knows.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        return LogicSwordProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }

    /**
     * The place was inferred: every LivingEntity.m_21205_ main-hand read in execute; a twinned body may
     * hold the sword in an extra hand.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21205_()Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveMainHandRead(LivingEntity living, Operation<ItemStack> original) {
        return LogicSwordProcedureAdapter.resolveMainHandRead(living, original.call(living));
    }
}
