package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.EffectCursedSpeechBlastAwayProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.EffectCursedSpeechBlastAwayProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = EffectCursedSpeechBlastAwayProcedure.class, remap = false)
public abstract class EffectCursedSpeechBlastAwayProcedureMixin {

    /**
     * Every m_7292_ in execute (place inferred): the speaker is the procedure's entity, the target
     * the entity the effect lands on, and a guarding target gets the mitigated instance.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
            remap = false, require = 1)
    private static boolean jja$adjustGuardedEffect(LivingEntity target, MobEffectInstance effect,
            Operation<Boolean> original, @Local(argsOnly = true) Entity entity) {
        return original.call(target, EffectCursedSpeechBlastAwayProcedureAdapter.adjustGuardedEffect(entity, target, effect));
    }
}
