/*
 * Intercepts each m_230957_ command dispatch inside ShikigamiRightClickedOnEntityProcedure.execute
 * and lets ShikigamiRightClickedOnEntityProcedureAdapter decide whether it runs, given the
 * procedure's first Entity argument and the command text. A withheld command is never dispatched,
 * and 0 is returned in its place. Every other command goes to the original call unchanged.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.ShikigamiRightClickedOnEntityProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.ShikigamiRightClickedOnEntityProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ShikigamiRightClickedOnEntityProcedure.class, remap = false)
public abstract class ShikigamiRightClickedOnEntityProcedureMixin {

    /** The commands the procedure runs as the shikigami: its "kill @s" may be withheld by JJA. */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/commands/Commands;m_230957_(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;)I"),
            remap = false,
            require = 1)
    private static int jja$shouldSuppressSelfKill(Commands commands, CommandSourceStack source, String command,
            Operation<Integer> original, @Local(argsOnly = true, ordinal = 0) Entity entity) {
        // The adapter is asked before dispatch, so a withheld command has no effect in the world.
        // For example, with "kill @s" the adapter's answer decides, while a command it does not
        // flag falls through to original.call and returns that call's real result.
        return ShikigamiRightClickedOnEntityProcedureAdapter.shouldSuppressSelfKill(entity, command)
                ? 0
                : original.call(commands, source, command);
    }
}
