/*
 * Sends the curse-power change that the black bird technique procedure stores on a player to
 * TechniqueBlackBirdProcedureAdapter. A PUTFIELD inside a lambda of execute is wrapped, and the
 * owning PlayerVariables, the value being written and the lambda's Entity argument are passed
 * along. Whatever the adapter stores becomes the result.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.TechniqueBlackBirdProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.TechniqueBlackBirdProcedure;
import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * remap = false keeps the mod's class, lambda and field names literal. require = 1 turns a missing
 * injection point into a load-time failure rather than a silent no-op.
 */
@Mixin(value = TechniqueBlackBirdProcedure.class, remap = false)
public abstract class TechniqueBlackBirdProcedureMixin {
    /**
     * Hands the write of PlayerCursePowerChange in the second lambda to the adapter. Because original
     * is not called here, the stored value comes only from the adapter.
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
    private static void jja$routeUnreleasedBirdCostRecovery(
            JujutsucraftModVariables.PlayerVariables playerVariables,
            double value,
            Operation<Void> original,
            @Local(argsOnly = true) Entity entity
    ) {
        // The parameter order follows WrapOperation for a field store: the receiver, then the new
        // value, then the Operation, then the captured Entity.
        TechniqueBlackBirdProcedureAdapter.recoverUnreleasedBirdCost(
                entity,
                playerVariables,
                value
        );
    }
}
