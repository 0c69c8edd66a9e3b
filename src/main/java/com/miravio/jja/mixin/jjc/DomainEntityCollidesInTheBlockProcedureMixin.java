package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DomainEntityCollidesInTheBlockProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.procedures.DomainEntityCollidesInTheBlockProcedure;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The adapter's attack scope, damage context, adaptation, Rozetsu and Infinity hooks need the
 * domain's owner or a place inside the procedure that nothing here shows, and are not joined.
 */
@Mixin(value = DomainEntityCollidesInTheBlockProcedure.class, remap = false)
public abstract class DomainEntityCollidesInTheBlockProcedureMixin {

    /**
     * Every equipment read in execute sees Mahoraga's wheel as JJA equips it.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"),
            remap = false, require = 1)
    private static ItemStack jja$equipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        return DomainEntityCollidesInTheBlockProcedureAdapter.resolveEquipmentRead(living, slot,
                original.call(living, slot));
    }
}
