package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.LogicStartPassiveProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.LogicStartPassiveProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * ignoreFallingBlossomEmotionForPassiveStart is not joined: which effect check of the procedure is
 * Falling Blossom Emotion's is not shown here.
 */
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
        return LogicStartPassiveProcedureAdapter.resolveSimpleDomainDuration(entity, duration);
    }
}
