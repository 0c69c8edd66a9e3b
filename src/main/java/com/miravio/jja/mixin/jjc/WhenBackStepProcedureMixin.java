/*
 * Three wrappers in execute route the backstep through WhenBackStepProcedureAdapter. The key read
 * and the effect check each call the native operation first and give its result to the adapter,
 * which returns the final boolean. For the motion step, the adapter rewrites the vector before the
 * native call applies it. The handlers share no state.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.WhenBackStepProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.WhenBackStepProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Miguel's dodge backstep runs JJC's backstep: the key it reads, the technique check and the jump it gives. */
@Mixin(value = WhenBackStepProcedure.class, remap = false)
public abstract class WhenBackStepProcedureMixin {

    /**
     * Each boolean read from a CompoundTag in execute. The adapter receives the key, so it can
     * tell which read it faces, along with the procedure's entity and the stored value.
     */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128471_(Ljava/lang/String;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$resolveBackstepPressed(CompoundTag data, String key, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        return WhenBackStepProcedureAdapter.resolveBackstepPressed(entity, key, original.call(data, key));
    }

    /**
     * Each effect check in execute. The native answer is computed first, and the adapter decides
     * the result from the living entity, the effect and that answer.
     */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$resolveCursedTechniqueCheck(LivingEntity living, MobEffect effect, Operation<Boolean> original) {
        return WhenBackStepProcedureAdapter.resolveCursedTechniqueCheck(living, effect, original.call(living, effect));
    }

    /** Every motion the backstep gives (Entity.m_20256_ in execute) loses its jump boost. */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"),
            remap = false,
            require = 1)
    private static void jja$removeJumpBoostFromBackstep(Entity target, Vec3 motion, Operation<Void> original) {
        // The adapter's vector replaces the motion, while the native setter still runs exactly
        // once per call.
        original.call(target, WhenBackStepProcedureAdapter.removeJumpBoostFromBackstep(target, motion));
    }
}
