package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.PhysicalGiftedEffectOnEffectActiveTickProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.PhysicalGiftedEffectOnEffectActiveTickProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PhysicalGiftedEffectOnEffectActiveTickProcedure.class, remap = false)
public abstract class PhysicalGiftedEffectOnEffectActiveTickProcedureMixin {

    /**
     * The complete physical gift's hidden Regeneration is kept up after the native active tick, on every return path. shouldAllowWaterRun sits on a check inside the procedure's body and is not joined here.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$applyCompletePhysicalGiftedRegeneration(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        PhysicalGiftedEffectOnEffectActiveTickProcedureAdapter.applyCompletePhysicalGiftedRegeneration(entity);
    }
}
