/*
 * Routes the boolean that the Fist Single procedure branches on through the adapter, together with
 * the caster.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.TechniqueFistSingleProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.TechniqueFistSingleProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = TechniqueFistSingleProcedure.class, remap = false)
public abstract class TechniqueFistSingleProcedureMixin {
    /**
     * The branch input: every crouch test in execute (place inferred).
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"), remap = false, require = 1)
    private static boolean jja$resolveConfiguredFistSingleBranch(boolean original, @Local(argsOnly = true) Entity entity) {
        // The adapter receives the original result, and whatever it returns is the value the
        // procedure branches on at each matched call.
        return TechniqueFistSingleProcedureAdapter.resolveConfiguredFistSingleBranch(entity, original);
    }
}
