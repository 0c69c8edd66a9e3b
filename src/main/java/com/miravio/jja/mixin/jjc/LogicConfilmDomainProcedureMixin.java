package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.LogicConfilmDomainProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.LogicConfilmDomainProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * releaseCounterStartCursedTechnique is reached through afterDomainAttempt only.
 */
@Mixin(value = LogicConfilmDomainProcedure.class, remap = false)
public abstract class LogicConfilmDomainProcedureMixin {

    /**
     * The procedure's answer is the domain attempt decision; JJA can only refuse it.
     */
    @ModifyReturnValue(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static boolean jja$resolveDomainAttemptDecision(boolean original, @Local(argsOnly = true) Entity entity) {
        return LogicConfilmDomainProcedureAdapter.resolveDomainAttemptDecision(entity, original);
    }

    /**
     * After the attempt was decided, on every return path (the place was inferred).
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$afterDomainAttempt(CallbackInfoReturnable<Boolean> cir, @Local(argsOnly = true) Entity entity) {
        LogicConfilmDomainProcedureAdapter.afterDomainAttempt(entity);
    }

    /**
     * The effect reads by which the procedure judges the domain's remaining time (inferred: each
     * LivingEntity.m_21124_ call in execute) see it on the native clock.
     */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;m_21124_(Lnet/minecraft/world/effect/MobEffect;)Lnet/minecraft/world/effect/MobEffectInstance;"),
            remap = false,
            require = 1)
    private static MobEffectInstance jja$adjustDomainDuration(LivingEntity livingEntity, MobEffect effect,
            Operation<MobEffectInstance> original) {
        return LogicConfilmDomainProcedureAdapter.adjustDomainDuration(
                livingEntity, effect, original.call(livingEntity, effect));
    }

    /**
     * Every read of the configured domain radius (MapVariables.DomainExpansionRadius) in execute
     * takes the entity's current radius; the place was inferred from the adapter's parameters.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D",
                    opcode = Opcodes.GETFIELD),
            remap = false,
            require = 1)
    private static double jja$resolveCurrentRadius(double radius, @Local(argsOnly = true) Entity entity) {
        return LogicConfilmDomainProcedureAdapter.resolveCurrentRadius(entity, radius);
    }
}
