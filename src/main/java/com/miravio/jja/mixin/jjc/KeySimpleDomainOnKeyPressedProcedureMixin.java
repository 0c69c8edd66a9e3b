package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.JjcAntiDomainKeyAdapterSupport;
import com.miravio.jja.integration.jjc.adapter.KeySimpleDomainOnKeyPressedProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.KeySimpleDomainOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets the native simple domain key press with JJA's anti-domain press. The cost, branch and
 * animation hooks of the adapter sit on values inside the procedure's body and are not joined here.
 */
@Mixin(value = KeySimpleDomainOnKeyPressedProcedure.class, remap = false)
public abstract class KeySimpleDomainOnKeyPressedProcedureMixin {

    /**
     * Begins the press and lets its decision cancel the native handler. A cancelled press is
     * finished here, since the RETURN hook below does not run then.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private static void jja$beginPress(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        KeySimpleDomainOnKeyPressedProcedureAdapter.beginPress(entity);
        JjcAntiDomainKeyAdapterSupport.PressDecision decision =
                KeySimpleDomainOnKeyPressedProcedureAdapter.resolvePressDecision(entity);
        if (KeySimpleDomainOnKeyPressedProcedureAdapter.shouldCancelJjcPress(decision)) {
            KeySimpleDomainOnKeyPressedProcedureAdapter.finishPress(entity);
            ci.cancel();
        }
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$finishPress(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        KeySimpleDomainOnKeyPressedProcedureAdapter.finishPress(entity);
    }
}
