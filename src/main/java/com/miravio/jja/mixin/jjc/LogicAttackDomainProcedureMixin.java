/*
 * Hooks JJC's domain attack check in two places. Each equipment read inside execute goes through
 * LogicAttackDomainProcedureAdapter before the procedure uses it. The procedure's final boolean is
 * then handed to the adapter along with the world, the attacker and the candidate. The equipment
 * wrapper fires while execute runs and the return modifier fires at its end, so the native
 * decision the adapter judges was already made on the adjusted equipment.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.LogicAttackDomainProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.LogicAttackDomainProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = LogicAttackDomainProcedure.class, remap = false)
public abstract class LogicAttackDomainProcedureMixin {

    /**
     * JJA can only veto the native decision: a false result stays false.
     */
    @ModifyReturnValue(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static boolean jja$resolveDomainAttackDecision(boolean original,
            @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true, ordinal = 0) Entity entity,
            @Local(argsOnly = true, ordinal = 1) Entity entityiterator) {
        // The ordinal 0 and ordinal 1 Entity locals are execute's first and second Entity
        // parameters, the attacker and the iterated candidate. Swapping the ordinals would judge
        // the wrong pair.
        return LogicAttackDomainProcedureAdapter.resolveDomainAttackDecision(world, entity, entityiterator, original);
    }

    /**
     * Every equipment read in execute (each LivingEntity.m_6844_ call) sees the item JJA resolves.
     */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"),
            remap = false,
            require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot,
            Operation<ItemStack> original) {
        // The native read runs first and its stack is passed along, so the adapter always has the
        // unmodified item to fall back on.
        return LogicAttackDomainProcedureAdapter.resolveEquipmentRead(
                livingEntity, equipmentSlot, original.call(livingEntity, equipmentSlot));
    }
}
