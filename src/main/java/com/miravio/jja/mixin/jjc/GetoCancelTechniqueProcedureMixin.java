package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.GetoCancelTechniqueProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.GetoCancelTechniqueProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = GetoCancelTechniqueProcedure.class, remap = false)
public abstract class GetoCancelTechniqueProcedureMixin {
    /**
     * The place was inferred: every command the procedure runs is seen after it ran; the adapter
     * reacts only to the store command, run as the spirit (the procedure's entity stores the spirit).
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/commands/Commands;m_230957_(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;)I"),
            remap = false, require = 1)
    private static int jja$onGetoCursedSpiritStored(Commands commands, CommandSourceStack source, String command,
            Operation<Integer> original, @Local(argsOnly = true) Entity entity) {
        int result = original.call(commands, source, command);
        GetoCancelTechniqueProcedureAdapter.onGetoCursedSpiritStored(entity, source.m_81373_(), command);
        return result;
    }
}
