package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.InstantSpiritBodyofDistortedKillingProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;

import net.mcreator.jujutsucraft.procedures.InstantSpiritBodyofDistortedKillingProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = InstantSpiritBodyofDistortedKillingProcedure.class, remap = false)
public abstract class InstantSpiritBodyofDistortedKillingProcedureMixin {

    /**
     * Read before the native toggle runs.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$isAlreadyTransformed(CallbackInfo ci, @Local(argsOnly = true) Entity entity,
            @Share("jja$transformedBeforeNativeCall") LocalBooleanRef transformed) {
        transformed.set(InstantSpiritBodyofDistortedKillingProcedureAdapter.isAlreadyTransformed(entity));
    }

    /**
     * A toggle on an entity already transformed before the call cancels the body, on every return
     * path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$finishToggleOff(CallbackInfo ci, @Local(argsOnly = true) Entity entity,
            @Share("jja$transformedBeforeNativeCall") LocalBooleanRef transformed) {
        InstantSpiritBodyofDistortedKillingProcedureAdapter.finishToggleOff(entity, transformed.get());
    }

    /**
     * The place was inferred: the duration of every MobEffectInstance the toggle makes; the body lasts
     * until it is toggled off.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffectInstance;<init>(Lnet/minecraft/world/effect/MobEffect;IIZZ)V"), index = 1, remap = false, require = 1)
    private static int jja$resolveInstantSpiritBodyEffectDuration(int duration) {
        return InstantSpiritBodyofDistortedKillingProcedureAdapter.resolveInstantSpiritBodyEffectDuration(duration);
    }
}
