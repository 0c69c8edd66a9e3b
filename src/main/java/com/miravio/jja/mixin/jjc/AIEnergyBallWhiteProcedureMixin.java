package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.AIEnergyBallWhiteProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AIEnergyBallWhiteProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * shouldDestroyBlocks names no call or value inside the procedure and is not joined here.
 */
@Mixin(value = AIEnergyBallWhiteProcedure.class, remap = false)
public abstract class AIEnergyBallWhiteProcedureMixin {
    /**
     * The place was inferred: every CompoundTag.m_128461_ string read in execute; the adapter swaps
     * only the particle ids it knows.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128461_(Ljava/lang/String;)Ljava/lang/String;"), remap = false, require = 1)
    private static String jja$resolveParticleId(CompoundTag tag, String key, Operation<String> original,
            @Local(argsOnly = true) Entity entity) {
        return AIEnergyBallWhiteProcedureAdapter.resolveParticleId(entity, key, original.call(tag, key));
    }

    /**
     * The place was inferred: every m_20256_ call on an Entity in execute is taken as the velocity
     * toward the target.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$adjustTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        original.call(movedEntity, AIEnergyBallWhiteProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }
}
