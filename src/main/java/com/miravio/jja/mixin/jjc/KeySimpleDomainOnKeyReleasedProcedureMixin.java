/*
 * Runs JJA's anti-domain release handler once the native simple-domain key release procedure has
 * finished, with the same entity the procedure received.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.KeySimpleDomainOnKeyReleasedProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.KeySimpleDomainOnKeyReleasedProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeySimpleDomainOnKeyReleasedProcedure.class, remap = false)
public abstract class KeySimpleDomainOnKeyReleasedProcedureMixin {

    /**
     * JJA's anti-domain release follows the native key release, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$onRelease(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // A null entity skips JJA's handler, while the native release has still run in full before
        // this point.
        if (entity != null) {
            KeySimpleDomainOnKeyReleasedProcedureAdapter.onRelease(entity);
        }
    }
}
