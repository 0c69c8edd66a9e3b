/*
 * Changes JJC's Max Elephant fall procedure in two steps inside each execute. First, at HEAD,
 * MaxElephantFallProcedureAdapter advances its fall tracking for the entity. Then each double the
 * procedure stores in a CompoundTag passes through the adapter together with the entity and the
 * key. The HEAD injection runs before the body, so every stored value that follows is resolved
 * against tracking already updated for this call.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.MaxElephantFallProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.MaxElephantFallProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import net.minecraft.nbt.CompoundTag;

@Mixin(value = MaxElephantFallProcedure.class, remap = false)
public abstract class MaxElephantFallProcedureMixin {

    /**
     * Fall tracking advances before the native tick reads it.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$tickFallDamageTracking(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // Nothing cancels here, so the native tick always runs after this update.
        MaxElephantFallProcedureAdapter.tickFallDamageTracking(entity);
    }

    /**
     * The place was inferred: every CompoundTag.m_128347_ write in execute; only the landing Damage of
     * 14.0 changes.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolveStoredDouble(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        // The entity is passed so the replacement can depend on the tracked fall. The tag and key
        // reach the native write unchanged.
        original.call(tag, key, MaxElephantFallProcedureAdapter.resolveStoredDouble(entity, key, value));
    }
}
