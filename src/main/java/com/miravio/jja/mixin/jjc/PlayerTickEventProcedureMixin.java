package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.PlayerTickEventProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.PlayerTickEventProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs JJA's per-tick player hooks after the native player tick. The CE settlement hooks of the
 * adapter sit on values inside the procedure's body and are not joined here.
 */
@Mixin(value = PlayerTickEventProcedure.class, remap = false)
public abstract class PlayerTickEventProcedureMixin {

    /**
     * RETURN covers every return of execute, so the hooks run even when the native tick stops early.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$afterPlayerTick(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        if (entity == null) {
            return;
        }
        PlayerTickEventProcedureAdapter.applyCTStepHeight(entity);
        PlayerTickEventProcedureAdapter.tickSimpleDomainAnimationStop(entity);
        PlayerTickEventProcedureAdapter.tickCEParticleVisibility(entity);
        PlayerTickEventProcedureAdapter.tickHanamiEyeDefenseRefresh(entity);
        PlayerTickEventProcedureAdapter.tickOkkotsuRikaHudSync(entity);
        PlayerTickEventProcedureAdapter.tickMiguelPrayerSong(entity);
    }
}
