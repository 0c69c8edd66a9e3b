package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AIGojoSchoolDaysProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AIGojoSchoolDaysProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * adjustDomainDuration wraps an effect application inside the procedure's body and is not joined
 * here.
 */
@Mixin(value = AIGojoSchoolDaysProcedure.class, remap = false)
public abstract class AIGojoSchoolDaysProcedureMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$captureDyingStateBeforeAi(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        AIGojoSchoolDaysProcedureAdapter.captureDyingStateBeforeAi(entity);
    }

    /**
     * Works from the state captured at HEAD, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$restoreBodyHealthOnAwakening(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        AIGojoSchoolDaysProcedureAdapter.restoreBodyHealthOnAwakening(entity);
    }
}
