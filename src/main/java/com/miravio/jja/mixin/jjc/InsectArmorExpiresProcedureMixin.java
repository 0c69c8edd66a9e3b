/*
 * Brackets every command that InsectArmorExpiresProcedure.execute runs with a scope from
 * InsectArmorExpiresProcedureAdapter. The scope is opened from the command text and the entity
 * before the command runs, and it is finished through after with the command's result.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.integration.jjc.adapter.procedure.InsectArmorExpiresProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.InsectArmorExpiresProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = InsectArmorExpiresProcedure.class, remap = false)
public abstract class InsectArmorExpiresProcedureMixin {
    /**
     * The place was inferred: every command the procedure runs through Commands.m_230957_ is an armour
     * command of the equipment layer's scope.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/commands/Commands;m_230957_(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;)I"), remap = false, require = 1)
    private static int jja$beginArmorCommand(Commands commands, CommandSourceStack source, String command,
            Operation<Integer> original, @Local(argsOnly = true) Entity entity) {
        // Opening the scope first puts it in place for the whole command dispatch.
        EquipmentOperations.CommandScope scope = InsectArmorExpiresProcedureAdapter.beginArmorCommand(command, entity);
        // The value after returns replaces the command's result in execute; an exception thrown by
        // the command skips after.
        return scope.after(original.call(commands, source, command));
    }
}
