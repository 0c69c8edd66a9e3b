/*
 * Runs before the native main-skill key procedure: it reads the entity's player variables, hands
 * the current technique and selection to the adapter, and acts on the adapter's result by
 * cancelling the press, writing a new selection for the native code to read, or changing nothing.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.KeyUseMainSkillOnKeyPressedProcedureAdapter;
import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyUseMainSkillOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyUseMainSkillOnKeyPressedProcedure.class, remap = false)
public abstract class KeyUseMainSkillOnKeyPressedProcedureMixin {

    /**
     * Before JJC handles the main-skill press, JJA's select override (the pressed registered slot,
     * Kenjaku's deck, ...) sets the selected technique, or cancels the press.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private static void jja$resolveSelectOverride(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // The selection that may be written below is stored on this variables object, so the
        // native procedure sees the override only through it.
        JujutsucraftModVariables.PlayerVariables vars = JjcPlayerVariablesAdapter.findOrDefault(entity);
        KeyUseMainSkillOnKeyPressedProcedureAdapter.Result result = KeyUseMainSkillOnKeyPressedProcedureAdapter.resolveSelectOverride(
                world, entity, vars.PlayerCurseTechnique, vars.PlayerSelectCurseTechnique);
        // A CANCEL result stops the native handler before any of its code runs; any other action
        // that is not APPLY leaves both the press and the selection as they were.
        if (result.action() == KeyUseMainSkillOnKeyPressedProcedureAdapter.Action.CANCEL) {
            ci.cancel();
        } else if (result.action() == KeyUseMainSkillOnKeyPressedProcedureAdapter.Action.APPLY) {
            // The value is written before the native body runs, so the native handler treats this
            // selection as the one the player pressed.
            vars.PlayerSelectCurseTechnique = result.select();
        }
    }
}
