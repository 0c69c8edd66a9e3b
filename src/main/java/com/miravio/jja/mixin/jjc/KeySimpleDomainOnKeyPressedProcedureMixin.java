package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.JjcAntiDomainKeyAdapterSupport;
import com.miravio.jja.integration.jjc.adapter.KeySimpleDomainOnKeyPressedProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.KeySimpleDomainOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets the native simple domain key press with JJA's anti-domain press. The branch, mastery and
 * animation hooks of the adapter sit on values inside the procedure's body that nothing here shows,
 * and are not joined; the places of the cost hooks were inferred.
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
        } else if (decision == JjcAntiDomainKeyAdapterSupport.PressDecision.PRE_CLEAR_FBE) {
            // The owned anti-domain comes down before the native press raises Falling Blossom Emotion.
            KeySimpleDomainOnKeyPressedProcedureAdapter.prepareFbeReplacement(entity);
        }
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$finishPress(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        KeySimpleDomainOnKeyPressedProcedureAdapter.finishPress(entity);
    }

    /**
     * Every rounded value in execute (the activation cost, inferred) is the cost JJA charges.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Ljava/lang/Math;round(D)J"),
            remap = false, require = 1)
    private static long jja$runtimeCost(long cost, @Local(argsOnly = true) Entity entity) {
        return KeySimpleDomainOnKeyPressedProcedureAdapter.resolveRuntimeCost(cost, entity);
    }

    /**
     * Every read of PlayerCursePower in execute reads the effective cursed energy; the place was
     * inferred from the adapter's name.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "FIELD",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerCursePower:D",
            opcode = Opcodes.GETFIELD), remap = false, require = 1)
    private static double jja$effectiveCE(double cursePower, @Local(argsOnly = true) Entity entity) {
        return KeySimpleDomainOnKeyPressedProcedureAdapter.getEffectiveCE(entity, cursePower);
    }
}
