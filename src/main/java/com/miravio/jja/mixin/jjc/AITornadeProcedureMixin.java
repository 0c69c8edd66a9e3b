/*
 * Routes each equipment read the AITornadeProcedure makes through its adapter, which receives the
 * entity, the slot and the stack read natively and returns the stack the procedure uses.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.AITornadeProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AITornadeProcedure;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AITornadeProcedure.class, remap = false)
public abstract class AITornadeProcedureMixin {
    /** Every LivingEntity m_6844_ read in execute. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        // The native read runs first and its stack is handed to the adapter, which returns either
        // that stack or its own; require = 1 makes loading fail if execute makes no such read.
        return AITornadeProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }
}
