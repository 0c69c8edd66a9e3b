/*
 * Hooks InstantSpiritBodyofDistortedKillingEffectEffectStartedappliedProcedure.execute at two
 * kinds of call, both through its adapter. Each equipment slot read runs natively and then lets
 * the adapter replace the stack for managed slots. Each command dispatch is wrapped in a scope
 * that is opened before the command and finished by after with the command's result. The two hooks
 * share no state.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.integration.jjc.adapter.procedure.InstantSpiritBodyofDistortedKillingEffectEffectStartedappliedProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.InstantSpiritBodyofDistortedKillingEffectEffectStartedappliedProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = InstantSpiritBodyofDistortedKillingEffectEffectStartedappliedProcedure.class, remap = false)
public abstract class InstantSpiritBodyofDistortedKillingEffectEffectStartedappliedProcedureMixin {
    /**
     * Every LivingEntity.m_6844_ read in execute; the equipment layer answers for the slots it manages.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        // The native read always runs first, so the adapter has the native stack to pass through
        // for slots it does not manage.
        return InstantSpiritBodyofDistortedKillingEffectEffectStartedappliedProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }

    /**
     * The place was inferred: every command the procedure runs through Commands.m_230957_ is an armour
     * command of the equipment layer's scope.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/commands/Commands;m_230957_(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;)I"), remap = false, require = 1)
    private static int jja$beginArmorCommand(Commands commands, CommandSourceStack source, String command,
            Operation<Integer> original, @Local(argsOnly = true) Entity entity) {
        // Opening the scope before dispatch puts it in place for the whole command.
        EquipmentOperations.CommandScope scope = InstantSpiritBodyofDistortedKillingEffectEffectStartedappliedProcedureAdapter.beginArmorCommand(command, entity);
        // What after returns replaces the command's result in execute; it is reached only when the
        // command returns normally.
        return scope.after(original.call(commands, source, command));
    }
}
