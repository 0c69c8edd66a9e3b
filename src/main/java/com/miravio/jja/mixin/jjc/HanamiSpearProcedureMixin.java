/*
 * Replaces the m_6144_ crouch result that the Hanami spear procedure's execute reads with the
 * adapter's answer. The adapter gets the caster and the native value, so which branch runs is
 * decided by configuration rather than by crouching alone.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.HanamiSpearProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.HanamiSpearProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = HanamiSpearProcedure.class, remap = false)
public abstract class HanamiSpearProcedureMixin {

    /** The branch input: every crouch test in execute (place inferred) takes the configured branch. */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"), remap = false, require = 1)
    private static boolean jja$resolveConfiguredHanamiSpearBranch(boolean original, @Local(argsOnly = true) Entity entity) {
        // The adapter receives the native crouch value alongside the caster, and whatever boolean
        // it returns is what execute branches on.
        return HanamiSpearProcedureAdapter.resolveConfiguredHanamiSpearBranch(entity, original);
    }
}
