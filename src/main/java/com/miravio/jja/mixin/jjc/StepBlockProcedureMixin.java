package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.StepBlockProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.StepBlockProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = StepBlockProcedure.class, remap = false)
public abstract class StepBlockProcedureMixin {
    /**
     * The place was inferred: every m_6021_ move in execute is the step, made to a safe position.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6021_(DDD)V"), remap = false, require = 1)
    private static void jja$sanitizeStepPosition(Entity movedEntity, double x, double y, double z, Operation<Void> original) {
        original.call(movedEntity, StepBlockProcedureAdapter.sanitizeX(movedEntity, x), StepBlockProcedureAdapter.sanitizeY(movedEntity, y), StepBlockProcedureAdapter.sanitizeZ(movedEntity, z));
    }

    /**
     * Every m_20256_ call on an Entity in execute gets a safe velocity, marked changed after it is
     * applied.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$sanitizeVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        original.call(movedEntity, StepBlockProcedureAdapter.sanitizeVelocity(velocity));
        StepBlockProcedureAdapter.afterMovementApplied(movedEntity);
    }
}
