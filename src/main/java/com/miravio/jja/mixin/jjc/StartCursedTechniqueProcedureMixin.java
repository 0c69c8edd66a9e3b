package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.StartCursedTechniqueProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets the technique start with JJA's technique-start scope. The adapter's cost, usage,
 * cooldown and effect hooks sit on values and calls inside the procedure's body and are not
 * joined here.
 */
@Mixin(value = StartCursedTechniqueProcedure.class, remap = false)
public abstract class StartCursedTechniqueProcedureMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$enterTechniqueStartScope(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        StartCursedTechniqueProcedureAdapter.enterTechniqueStartScope(entity);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$exitTechniqueStartScope(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        StartCursedTechniqueProcedureAdapter.exitTechniqueStartScope(entity);
    }
}
