/*
 * Mirrors JJC's technique decision into JJA. After every return of execute it reads the player
 * variables that the decision wrote and hands six of them to the adapter. It also routes each sync
 * call through the adapter, which can send the variables to another entity or skip the sync. Both
 * hooks act on the same execute call, so the adapter sees the variables that were synced and the
 * ones that were captured.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.TechniqueDecideProcedureAdapter;
import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TechniqueDecideProcedure.class, remap = false)
public abstract class TechniqueDecideProcedureMixin {

    /**
     * Once JJC has decided the selected technique, JJA resolves its name, cost and flags from what
     * the decision left in the player's variables (the place was inferred: every return).
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$onTechniqueDecide(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // This reads the variables at RETURN, after the decision has stored its results, so the
        // adapter gets the final values rather than the ones the decision started from.
        JujutsucraftModVariables.PlayerVariables vars = JjcPlayerVariablesAdapter.findOrDefault(entity);
        // The arguments are positional, so their order must match the adapter method's parameter
        // list.
        TechniqueDecideProcedureAdapter.onTechniqueDecide(
                entity,
                vars.PassiveTechnique,
                vars.PhysicalAttack,
                vars.PlayerSelectCurseTechniqueCostOrgin,
                vars.PlayerCurseTechnique,
                vars.PlayerSelectCurseTechnique,
                vars.PlayerSelectCurseTechniqueName);
    }

    /** Every player-variable sync of the decision: none goes out while a probe only captures it. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;syncPlayerVariables(Lnet/minecraft/world/entity/Entity;)V"),
            remap = false, require = 1)
    private static void jja$resolvePlayerVariableSyncTarget(JujutsucraftModVariables.PlayerVariables variables, Entity synced,
            Operation<Void> original) {
        // The adapter chooses the entity that receives the sync, and a null result means no sync
        // is sent.
        Entity target = TechniqueDecideProcedureAdapter.resolvePlayerVariableSyncTarget(synced);
        if (target != null) {
            // The procedure's variables object goes to the resolved target, which may differ from
            // the entity the procedure named.
            original.call(variables, target);
        }
    }
}
