package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.ComedianOnEffectActiveTickProcedureAdapter;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.entity.TakabaFumihikoEntity;
import net.mcreator.jujutsucraft.procedures.ComedianOnEffectActiveTickProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The comedian tick on body-part health, and Takaba's branch for anyone holding his technique.
 */
@Mixin(value = ComedianOnEffectActiveTickProcedure.class, remap = false)
public abstract class ComedianOnEffectActiveTickProcedureMixin {

    /** Replaces the result of each "instanceof TakabaFumihikoEntity" test in execute. */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "TakabaFumihikoEntity", type = TakabaFumihikoEntity.class)
    @Expression("? instanceof TakabaFumihikoEntity")
    private static boolean jja$hasTakabaTechnique(boolean original, @Local(argsOnly = true) Entity entity) {
        return ComedianOnEffectActiveTickProcedureAdapter.hasTakabaTechnique(entity, original);
    }

    /** Every health read in execute is the read entity's effective health. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21223_()F"), remap = false, require = 1)
    private static float jja$getEffectiveHealth(LivingEntity living, Operation<Float> original) {
        return ComedianOnEffectActiveTickProcedureAdapter.getEffectiveHealth(living, original.call(living));
    }

    /** A health read compared "health < limit" is the condition health (capped while a part is at zero). */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "m_21223_", method = "Lnet/minecraft/world/entity/LivingEntity;m_21223_()F", remap = false)
    @Expression("@(?.m_21223_()) < ?")
    private static float jja$getConditionHealth(float health, @Local(argsOnly = true) Entity entity) {
        return ComedianOnEffectActiveTickProcedureAdapter.getConditionHealth(entity, health);
    }

    /** Every max-health read in execute is the read entity's effective max health. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21233_()F"), remap = false, require = 1)
    private static float jja$getEffectiveMaxHealth(LivingEntity living, Operation<Float> original) {
        return ComedianOnEffectActiveTickProcedureAdapter.getEffectiveMaxHealth(living, original.call(living));
    }

    /** The self heal: each m_21153_ on the procedure's own entity (place inferred) also heals its body parts. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21153_(F)V"), remap = false, require = 1)
    private static void jja$afterSelfHeal(LivingEntity living, float health, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        original.call(living, health);
        if (living == entity) {
            ComedianOnEffectActiveTickProcedureAdapter.afterSelfHeal(living, health);
        }
    }
}
