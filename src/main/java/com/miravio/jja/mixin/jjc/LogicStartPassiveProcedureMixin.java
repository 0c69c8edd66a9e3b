/*
 * Adjusts JJC's passive-start procedure at two points inside execute. The duration given to each
 * five-argument MobEffectInstance built there is replaced by LogicStartPassiveProcedureAdapter's
 * value for the procedure's entity. Each effect-presence test returns its native answer, except
 * for FALLING_BLOSSOM_EMOTION, whose result the adapter decides. Neither hook keeps state of its
 * own.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.LogicStartPassiveProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.LogicStartPassiveProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = LogicStartPassiveProcedure.class, remap = false)
public abstract class LogicStartPassiveProcedureMixin {

    /**
     * The duration of the effect the procedure builds (inferred: the duration argument of each
     * five-argument MobEffectInstance constructor in execute).
     */
    @ModifyArg(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/effect/MobEffectInstance;<init>(Lnet/minecraft/world/effect/MobEffect;IIZZ)V"),
            index = 1,
            remap = false,
            require = 1)
    private static int jja$resolveSimpleDomainDuration(int duration, @Local(argsOnly = true) Entity entity) {
        // index = 1 picks the first int in the (MobEffect, int, int, boolean, boolean)
        // constructor. The second int and both booleans are left as built.
        return LogicStartPassiveProcedureAdapter.resolveSimpleDomainDuration(entity, duration);
    }

    /**
     * Each test of the FALLING_BLOSSOM_EMOTION effect in execute (inferred: the LivingEntity.m_21023_
     * calls with that effect); tests of other effects read as they are.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$ignoreFallingBlossomEmotion(LivingEntity living, MobEffect effect,
            Operation<Boolean> original) {
        // The real test always runs first, so the adapter gets the actual presence even for the
        // effect it overrides.
        boolean present = original.call(living, effect);
        // The effect is compared by identity with the object the registry supplier returns. For
        // any other effect the native answer comes back untouched.
        return effect == JujutsucraftModMobEffects.FALLING_BLOSSOM_EMOTION.get()
                ? LogicStartPassiveProcedureAdapter.ignoreFallingBlossomEmotionForPassiveStart(present)
                : present;
    }
}
