/*
 * Replaces the write to PlayerCursePowerChange in two lambdas of
 * SukunaEffectEffectStartedappliedProcedure with a call to recoverTransformationCursePower on
 * SukunaEffectEffectStartedappliedProcedureHook. The two wrappers are identical apart from the
 * lambda they target, and neither calls original. So the field update in either lambda happens
 * only through the hook. The hook receives the lambda's Entity parameter, the player variables
 * object and the value the procedure meant to store.
 */
package com.miravio.jja.mixin.jujutsucraft;

import com.miravio.jja.hook.jujutsucraft.SukunaEffectEffectStartedappliedProcedureHook;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.SukunaEffectEffectStartedappliedProcedure;
import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SukunaEffectEffectStartedappliedProcedure.class, remap = false)
public abstract class SukunaEffectEffectStartedappliedProcedureMixin {
    /**
     * Covers lambda$execute$0. require = 1 makes loading fail if that lambda no longer assigns
     * PlayerCursePowerChange.
     */
    @WrapOperation(
            method = "lambda$execute$0",
            at = @At(
                    value = "FIELD",
                    opcode = Opcodes.PUTFIELD,
                    target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerCursePowerChange:D"
            ),
            remap = false,
            require = 1
    )
    private static void jja$routeFlaggedSukunaCursePowerRecovery(
            JujutsucraftModVariables.PlayerVariables playerVariables,
            double value,
            Operation<Void> original,
            @Local(argsOnly = true) Entity entity
    ) {
        SukunaEffectEffectStartedappliedProcedureHook.recoverTransformationCursePower(
                entity,
                playerVariables,
                value
        );
    }

    /**
     * Same routing for lambda$execute$1 with the same three arguments, so the hook receives no
     * indication of which lambda made the call.
     */
    @WrapOperation(
            method = "lambda$execute$1",
            at = @At(
                    value = "FIELD",
                    opcode = Opcodes.PUTFIELD,
                    target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerCursePowerChange:D"
            ),
            remap = false,
            require = 1
    )
    private static void jja$routeInitialSukunaCursePowerRecovery(
            JujutsucraftModVariables.PlayerVariables playerVariables,
            double value,
            Operation<Void> original,
            @Local(argsOnly = true) Entity entity
    ) {
        SukunaEffectEffectStartedappliedProcedureHook.recoverTransformationCursePower(
                entity,
                playerVariables,
                value
        );
    }
}
