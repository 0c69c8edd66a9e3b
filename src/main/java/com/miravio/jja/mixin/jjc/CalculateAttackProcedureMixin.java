package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.CalculateAttackProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.CalculateAttackProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Routes the combat cooldown's attack-speed penalty and a follow-mode summon's attack roll through JJA.
 */
@Mixin(value = CalculateAttackProcedure.class, remap = false)
public abstract class CalculateAttackProcedureMixin {

    /**
     * The penalty is taken at its store into the local the adapter names; the place was inferred.
     */
    @ModifyVariable(method = "execute", at = @At("STORE"), name = "penalty", remap = false, require = 1)
    private static double jja$scaleAttackSpeedPenalty(double penalty, @Local(argsOnly = true) Entity entity) {
        return CalculateAttackProcedureAdapter.scaleCombatCooldownAttackSpeedPenalty(entity, penalty);
    }

    /**
     * The attack roll is every Mth.nextInt in execute; the place was inferred.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/util/Mth;m_216271_(Lnet/minecraft/util/RandomSource;II)I"),
            remap = false, require = 1)
    private static int jja$restrictFollowModeAttackRoll(int roll, @Local(argsOnly = true) Entity entity) {
        return CalculateAttackProcedureAdapter.restrictFollowModeAttackRoll(entity, roll);
    }
}
