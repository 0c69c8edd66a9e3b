/*
 * Routes every MobEffectInstance that SkillJudgementProcedure.execute passes to m_7292_ through
 * SkillJudgementProcedureAdapter.resolveEffect, and the instance it returns is the one that gets
 * applied.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.SkillJudgementProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.SkillJudgementProcedure;
import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = SkillJudgementProcedure.class, remap = false)
public abstract class SkillJudgementProcedureMixin {
    /**
     * The place was inferred: every effect the judgement adds; a domain expansion is given no time.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"), index = 0, remap = false, require = 1)
    private static MobEffectInstance jja$resolveEffect(MobEffectInstance effect) {
        // This hook captures no locals, so the adapter decides from the effect alone, without
        // knowing who cast it or who receives it. The returned instance replaces argument 0 of the
        // call.
        return SkillJudgementProcedureAdapter.resolveEffect(effect);
    }
}
