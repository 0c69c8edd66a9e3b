/*
 * Wraps the amber effect's expiry procedure in two places. At the head of execute, before any
 * native code runs, it queues the adapter's managed cleanup for the procedure's entity. Then every
 * m_6469_ call in execute is wrapped. A call on that same entity has its damage source and amount
 * swapped for the adapter's forced-death values. A call on any other target passes through
 * unchanged.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.MythicalBeastAmberEffectEffectExpiresProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.MythicalBeastAmberEffectEffectExpiresProcedure;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MythicalBeastAmberEffectEffectExpiresProcedure.class, remap = false)
public abstract class MythicalBeastAmberEffectEffectExpiresProcedureMixin {

    /** The Curios-managed amber helmet is cleared a tick after the expiry (queued before the native body runs). */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$scheduleManagedCleanup(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // Injected at HEAD, so the cleanup is queued even if the native body returns early.
        MythicalBeastAmberEffectEffectExpiresProcedureAdapter.scheduleManagedCleanup(entity);
    }

    /**
     * The death on expiry: every m_6469_ on the procedure's own entity (place inferred) takes the
     * revival forced-death source and amount.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            remap = false, require = 1)
    private static boolean jja$forceDeath(Entity target, DamageSource source, float amount, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        // This is an identity check against the procedure's own entity argument, not equals.
        if (target != entity) {
            return original.call(target, source, amount);
        }
        // The source and the amount are resolved separately from the target and the native values,
        // and the native call's boolean result is returned as is.
        return original.call(target,
                MythicalBeastAmberEffectEffectExpiresProcedureAdapter.resolveForcedDeathSource(target, source),
                MythicalBeastAmberEffectEffectExpiresProcedureAdapter.resolveForcedDeathAmount(target, amount));
    }
}
