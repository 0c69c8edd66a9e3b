/*
 * Takes over the write to PlayerCursePowerChange made in lambda$execute$0 of
 * DieTenShadowsTechniqueProcedure. The wrapper never calls original, so the procedure does not set
 * the field itself. DieTenShadowsTechniqueProcedureHook receives the player variables object and
 * the value that would have been stored. It also gets the world and summon entity taken from the
 * lambda's parameters.
 */
package com.miravio.jja.mixin.jujutsucraft;

import com.miravio.jja.hook.jujutsucraft.DieTenShadowsTechniqueProcedureHook;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DieTenShadowsTechniqueProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = DieTenShadowsTechniqueProcedure.class, remap = false)
public abstract class DieTenShadowsTechniqueProcedureMixin {
    /**
     * PUTFIELD with this target matches assignments to the field, not reads. Operation<Void>
     * reflects that a field store returns nothing.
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
    private static void jja$routeDespawnedSummonCursePowerRecovery(
            JujutsucraftModVariables.PlayerVariables playerVariables,
            double value,
            Operation<Void> original,
            @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity summon
    ) {
        // Any change to playerVariables now depends on the hook, since the wrapped store is not
        // performed here.
        DieTenShadowsTechniqueProcedureHook.recoverDespawnedSummonCursePower(
                world,
                summon,
                playerVariables,
                value
        );
    }
}
