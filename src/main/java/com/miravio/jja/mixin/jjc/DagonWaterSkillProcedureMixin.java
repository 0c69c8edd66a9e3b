/*
 * Replaces the result of each Entity.m_6144_ test in DagonWaterSkillProcedure.execute with the
 * boolean that DagonWaterSkillProcedureAdapter.resolveConfiguredDagonWaterBranch returns for the
 * procedure's entity argument.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DagonWaterSkillProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.DagonWaterSkillProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = DagonWaterSkillProcedure.class, remap = false)
public abstract class DagonWaterSkillProcedureMixin {

    /** The branch input: every crouch test in execute (place inferred) takes the configured branch. */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"), remap = false, require = 1)
    private static boolean jja$resolveConfiguredDagonWaterBranch(boolean original, @Local(argsOnly = true) Entity entity) {
        // The native test result is passed in alongside the entity. The entity is the procedure's
        // argument, which need not be the receiver of the m_6144_ call.
        return DagonWaterSkillProcedureAdapter.resolveConfiguredDagonWaterBranch(entity, original);
    }
}
