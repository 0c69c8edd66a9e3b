/*
 * Lets FlyEffectEffectStartedappliedProcedureAdapter override the value execute reads from a
 * player's Abilities instabuild flag. The adapter gets the procedure's entity and the native
 * value, and its boolean is what the procedure's guard then tests.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.FlyEffectEffectStartedappliedProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.FlyEffectEffectStartedappliedProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = FlyEffectEffectStartedappliedProcedure.class, remap = false)
public abstract class FlyEffectEffectStartedappliedProcedureMixin {

    /** Each read of the player's instabuild ability (Abilities f_35937_) in execute is the native guard. */
    @ModifyExpressionValue(method = "execute", at = @At(value = "FIELD",
            target = "Lnet/minecraft/world/entity/player/Abilities;f_35937_:Z"), remap = false, require = 1)
    private static boolean jja$resolveNativeInstabuildGuard(boolean original, @Local(argsOnly = true) Entity entity) {
        // ModifyExpressionValue replaces only the value read here, not the field itself, so the
        // player's stored abilities stay as they were.
        return FlyEffectEffectStartedappliedProcedureAdapter.resolveNativeInstabuildGuard(entity, original);
    }
}
