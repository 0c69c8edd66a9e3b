/*
 * Routes JJC's avoidance procedure through JJA's dodge code. Each velocity set in execute is
 * passed through the adapter before the original call runs. Each double and boolean read or write
 * on a CompoundTag is offered to DodgeService first, together with the procedure's entity. Reads
 * keep the native value as a fallback that the service may replace. Writes reach the tag only when
 * the service declines them.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AvoidanceProcedureAdapter;
import com.miravio.jja.player.mobility.dodge.DodgeService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AvoidanceProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * JJA's dodge frame runs JJC's avoidance procedure: inside the frame its counters and flags in the
 * entity's data are the dodge's runtime state, and its motion is solved by JJA.
 */
@Mixin(value = AvoidanceProcedure.class, remap = false)
public abstract class AvoidanceProcedureMixin {

    /** Every Entity.m_20256_ in execute (the AIEmberInsects form, without its ordinal). */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"),
            remap = false,
            require = 1)
    private static void jja$adjustTargetedVelocity(Entity target, Vec3 motion, Operation<Void> original) {
        // The target and the call are kept; only the motion vector handed on is replaced by the
        // adapter's result.
        original.call(target, AvoidanceProcedureAdapter.adjustTargetedVelocity(target, motion));
    }

    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"),
            remap = false,
            require = 1)
    private static double jja$readAvoidanceDouble(CompoundTag data, String key, Operation<Double> original,
            @Local(argsOnly = true) Entity entity) {
        // The native getDouble runs first; DodgeService gets its result and the key, and returns
        // the value execute sees.
        return DodgeService.readAvoidanceDouble(entity, key, original.call(data, key));
    }

    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"),
            remap = false,
            require = 1)
    private static void jja$writeAvoidanceDouble(CompoundTag data, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        // true means the service took the value, so the tag is left as it was; false falls back to
        // the native putDouble.
        if (!DodgeService.writeAvoidanceDouble(entity, key, value)) {
            original.call(data, key, value);
        }
    }

    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128471_(Ljava/lang/String;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$readAvoidanceBoolean(CompoundTag data, String key, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        // When the service forces false, && short-circuits and the tag is not read; otherwise the
        // native getBoolean result is returned as is.
        return !DodgeService.forceAvoidanceBooleanFalse(entity, key) && original.call(data, key);
    }

    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128379_(Ljava/lang/String;Z)V"),
            remap = false,
            require = 1)
    private static void jja$writeAvoidanceBoolean(CompoundTag data, String key, boolean value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        // A true result drops the write entirely; otherwise the native putBoolean stores the value
        // unchanged.
        if (!DodgeService.skipAvoidanceBooleanWrite(entity, key)) {
            original.call(data, key, value);
        }
    }
}
