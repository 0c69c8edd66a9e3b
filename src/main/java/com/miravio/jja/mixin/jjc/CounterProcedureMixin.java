/*
 * Routes three kinds of checks in the counter procedure's execute through CounterProcedureAdapter:
 * each instanceof test for ZeninOgiEntity, each instanceof test for KusakabeAtsuyaEntity, and each
 * LivingEntity m_21023_ effect lookup. In every case the native result is computed first and
 * passed to the adapter, and execute continues with whatever the adapter returns. The three hooks
 * share no state and fire in whatever order the native code reaches them.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.CounterProcedureAdapter;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.entity.KusakabeAtsuyaEntity;
import net.mcreator.jujutsucraft.entity.ZeninOgiEntity;
import net.mcreator.jujutsucraft.procedures.CounterProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the counter's Ogi and Kusakabe detection and its anti-domain effect checks through JJA.
 * isCounterBlocked is not joined: nothing shows where it sits.
 */
@Mixin(value = CounterProcedure.class, remap = false)
public abstract class CounterProcedureMixin {

    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "ZeninOgiEntity", type = ZeninOgiEntity.class)
    @Expression("? instanceof ZeninOgiEntity")
    private static boolean jja$useTechniqueStateForOgi(boolean original, @Local(argsOnly = true) Entity entity) {
        // The adapter gets the procedure's entity argument, not necessarily the instanceof
        // operand, along with the native test result; require = 1 makes the mixin fail to apply if
        // no matching test is found.
        return CounterProcedureAdapter.hasOgiTechnique(entity, original);
    }

    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "KusakabeAtsuyaEntity", type = KusakabeAtsuyaEntity.class)
    @Expression("? instanceof KusakabeAtsuyaEntity")
    private static boolean jja$useTechniqueStateForKusakabe(boolean original, @Local(argsOnly = true) Entity entity) {
        return CounterProcedureAdapter.hasKusakabeTechnique(entity, original);
    }

    /**
     * Every effect check in execute; the adapter answers only for simple domain and falling
     * blossom emotion. The place was inferred from the adapter's parameters.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$counterEffectPresence(LivingEntity living, MobEffect effect,
            Operation<Boolean> original) {
        // original.call performs the real lookup before the adapter is consulted, so the adapter
        // can only keep or override a result that was already computed.
        return CounterProcedureAdapter.resolveCounterEffectPresence(living, effect, original.call(living, effect));
    }
}
