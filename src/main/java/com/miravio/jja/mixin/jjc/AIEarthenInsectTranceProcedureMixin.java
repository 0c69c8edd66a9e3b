package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.AIEarthenInsectTranceProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AIEarthenInsectTranceProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AIEarthenInsectTranceProcedure.class, remap = false)
public abstract class AIEarthenInsectTranceProcedureMixin {
    /**
     * The place was inferred: every m_20256_ call on an Entity in execute is taken as the velocity
     * toward the target.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$adjustTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        original.call(movedEntity, AIEarthenInsectTranceProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }

    /**
     * The place was inferred: every CompoundTag.m_128347_ write in execute; the adapter changes only
     * the death blindness cooldown key.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolveDeathBlindnessDuration(CompoundTag tag, String key, double value, Operation<Void> original) {
        original.call(tag, key, AIEarthenInsectTranceProcedureAdapter.resolveDeathBlindnessDuration(key, value));
    }
}
