package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.Demotion1RightclickedProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.Demotion1RightclickedProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets the native demotion with the adapter's demotion target and body-health reset
 * transaction. The command, advancement and fame-clamp remaps sit on values inside the
 * procedure's body and are not joined here.
 */
@Mixin(value = Demotion1RightclickedProcedure.class, remap = false)
public abstract class Demotion1RightclickedProcedureMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$beginNativeDemotion(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        Demotion1RightclickedProcedureAdapter.beginNativeDemotion(entity);
    }

    /**
     * The transaction is finished and the mapping cleared after the procedure ends, on every return
     * path, so later commands on this thread are not remapped.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$finishNativeDemotion(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        Demotion1RightclickedProcedureAdapter.finishBodyHealthReset(entity);
        Demotion1RightclickedProcedureAdapter.clearNativeDemotion();
    }
}
