/*
 * Routes the curse-power change that this procedure would store on a player through
 * SukunaFingerFoodEatenProcedureAdapter instead of a direct field store. A single PUTFIELD inside
 * a lambda of execute is wrapped. The receiving PlayerVariables, the computed value and the
 * lambda's Entity argument are forwarded to the adapter.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.SukunaFingerFoodEatenProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.SukunaFingerFoodEatenProcedure;
import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * remap = false leaves the target names unmapped because they belong to the mod's own classes.
 * require = 1 makes loading fail if the field store is not found.
 */
@Mixin(value = SukunaFingerFoodEatenProcedure.class, remap = false)
public abstract class SukunaFingerFoodEatenProcedureMixin {
    /**
     * Targets only the second lambda of execute. original is never called, so the
     * PlayerCursePowerChange write happens only through the adapter, which gets the intended value.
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
    private static void jja$routeCursedSpiritFingerPowerRecovery(
            JujutsucraftModVariables.PlayerVariables playerVariables,
            double value,
            Operation<Void> original,
            @Local(argsOnly = true) Entity entity
    ) {
        // value is what the procedure computed for the field, and entity is the lambda's Entity
        // parameter, selected by @Local(argsOnly = true).
        SukunaFingerFoodEatenProcedureAdapter.recoverCursedSpiritFingerPower(
                entity,
                playerVariables,
                value
        );
    }
}
