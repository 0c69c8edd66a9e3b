/*
 * Hooks JJC's respawn procedure at its start and at each return, and both hooks pass only the
 * entity argument. The capture returns nothing, so whatever it records is kept outside this mixin
 * until the restore reads it, which makes the restore rely on the capture having run first for the
 * same call.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.WhenRespawnProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.WhenRespawnProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The body item is captured before the native respawn script and restored (with the CE maximum
 * refreshed) after it.
 */
@Mixin(value = WhenRespawnProcedure.class, remap = false)
public abstract class WhenRespawnProcedureMixin {

    /**
     * HEAD runs before any native statement, so the item is read before the respawn script can
     * change it.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$captureBodyItem(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        WhenRespawnProcedureAdapter.captureBodyItem(entity);
    }

    /**
     * RETURN injects at every return instruction, so the restore runs on each normal exit. A throw
     * from the native script skips it.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$restoreBodyItem(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        WhenRespawnProcedureAdapter.restoreBodyItemAndRefreshCE(entity);
    }
}
