package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.LogicStartProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.LogicStartProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The technique start check follows JJA's start rules and its cooldown and domain amplification
 * effect checks.
 */
@Mixin(value = LogicStartProcedure.class, remap = false)
public abstract class LogicStartProcedureMixin {

    @ModifyReturnValue(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static boolean jja$playerTechniqueStartRules(boolean original, @Local(argsOnly = true) Entity entity) {
        return LogicStartProcedureAdapter.applyPlayerTechniqueStartRules(entity, original);
    }

    /**
     * Every effect check in execute; the adapter answers only for the cooldown and domain
     * amplification effects. The place was inferred from the adapter's parameters.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$techniqueStartEffectCheck(LivingEntity living, MobEffect effect,
            Operation<Boolean> original) {
        return LogicStartProcedureAdapter.resolveTechniqueStartEffectCheck(living, effect,
                original.call(living, effect));
    }
}
