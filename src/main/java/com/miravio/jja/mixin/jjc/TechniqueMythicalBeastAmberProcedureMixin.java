/*
 * Diverts the curse-power change written during the amber beast technique procedure to
 * TechniqueMythicalBeastAmberProcedureAdapter. The PUTFIELD of PlayerCursePowerChange inside a
 * lambda of execute is wrapped. The adapter receives the entity, that player's variables and the
 * value the procedure calculated, and it alone decides what ends up in the field.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.TechniqueMythicalBeastAmberProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.TechniqueMythicalBeastAmberProcedure;
import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * remap = false is needed because the target names belong to the mod rather than to mapped game
 * code. require = 1 makes the mixin fail at load if the store is absent.
 */
@Mixin(value = TechniqueMythicalBeastAmberProcedure.class, remap = false)
public abstract class TechniqueMythicalBeastAmberProcedureMixin {
    /**
     * Intercepts the PlayerCursePowerChange write in the first lambda of execute. original is not
     * invoked, so the field changes only if the adapter writes it, using value as the intended
     * amount.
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
    private static void jja$routeAwakeningCursePowerRecovery(
            JujutsucraftModVariables.PlayerVariables playerVariables,
            double value,
            Operation<Void> original,
            @Local(argsOnly = true) Entity entity
    ) {
        // entity comes from the lambda's own arguments through @Local(argsOnly = true), so that
        // Entity parameter must be present for the injection to apply.
        TechniqueMythicalBeastAmberProcedureAdapter.recoverAwakeningCE(
                entity,
                playerVariables,
                value
        );
    }
}
