/*
 * Filters two kinds of output from JJC's Mahoraga swimming procedure. Each velocity it sets on an
 * entity, and each double it stores in a CompoundTag, goes through
 * MahoragaSwimmingProcedureAdapter before the native call runs. The velocity filter sees only the
 * vector. The stored-value filter also gets the key, so it can treat keys differently.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.MahoragaSwimmingProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.MahoragaSwimmingProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = MahoragaSwimmingProcedure.class, remap = false)
public abstract class MahoragaSwimmingProcedureMixin {
    /** Every m_20256_ call on an Entity in execute (place inferred) sets a safe velocity. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$sanitizeVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        // The adapter receives the vector but not the entity, so one rule applies to every entity
        // the procedure moves.
        original.call(movedEntity, MahoragaSwimmingProcedureAdapter.sanitizeVelocity(velocity));
    }

    /** Every CompoundTag.m_128347_ write in execute (place inferred) is sanitized. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$sanitizeStoredMovementValue(CompoundTag tag, String key, double value, Operation<Void> original) {
        // The native write still happens with the same tag and key; only the stored number can
        // differ.
        original.call(tag, key, MahoragaSwimmingProcedureAdapter.sanitizeStoredMovementValue(key, value));
    }
}
