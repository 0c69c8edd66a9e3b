/*
 * Gives JJC's cannon hit procedure two hooks: a cancellable check at the start of execute that can
 * skip the whole procedure, and a wrapper that routes its NBT double reads through an adapter.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.CannonHitProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.CannonHitProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CannonHitProcedure.class, remap = false)
public abstract class CannonHitProcedureMixin {
    /** A reversed-output granite projectile is discarded and makes no impact. */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private static void jja$suppressRctGraniteImpact(CallbackInfo ci, @Local(argsOnly = true, ordinal = 1) Entity immediatesourceentity) {
        // Only the second Entity argument is consulted. When the adapter returns true, cancelling
        // at HEAD returns from execute before any of its body runs, so the double-read wrapper
        // below never fires for that call.
        if (CannonHitProcedureAdapter.suppressRctGraniteImpact(immediatesourceentity)) {
            ci.cancel();
        }
    }

    /**
     * The place was inferred: every CompoundTag.m_128459_ read in execute; granite bursts read their
     * hit data, other cannon balls their block damage.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"), remap = false, require = 1)
    private static double jja$resolvePersistentDouble(CompoundTag tag, String key, Operation<Double> original,
            @Local(argsOnly = true, ordinal = 0) Entity entity, @Local(argsOnly = true, ordinal = 1) Entity immediatesourceentity) {
        // The adapter gets both entities, the key and the native value, but not the tag itself.
        return CannonHitProcedureAdapter.resolvePersistentDouble(entity, immediatesourceentity, key, original.call(tag, key));
    }
}
