/*
 * Adjusts AIEmberInsectsProcedure.execute through AIEmberInsectsProcedureAdapter. A particle
 * context is entered at the start of each run and exited at each return. The first three 6.0
 * literals are replaced by values scaled for the acting entity, and the velocity given to the
 * second m_20256_ call is rewritten before it is applied. Enter and exit must stay paired, since
 * the adapter holds the context between the two hooks while the body runs. With require = 1 on
 * every injector, loading fails if any literal or call site is not found.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AIEmberInsectsProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.procedures.AIEmberInsectsProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIEmberInsectsProcedure.class, remap = false)
public abstract class AIEmberInsectsProcedureMixin {
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$enterCEParticleContext(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            CallbackInfo callbackInfo
    ) {
        // Opened at HEAD so the whole body of execute runs with the context in place for this
        // entity.
        AIEmberInsectsProcedureAdapter.enterCEParticleContext(entity);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$exitCEParticleContext(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            CallbackInfo callbackInfo
    ) {
        // RETURN matches each return instruction, so every normal exit path clears the context the
        // HEAD hook entered.
        AIEmberInsectsProcedureAdapter.exitCEParticleContext();
    }

    @ModifyConstant(
            method = "execute",
            constant = @Constant(doubleValue = 6.0, ordinal = 0),
            remap = false,
            require = 1
    )
    private static double jja$scaleSearchStart(
            double original,
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity
    ) {
        // Ordinal 0 is the first 6.0 literal in execute in bytecode order. It and ordinals 1 and 2
        // all go through the same scaleTargetingStep with the acting entity and the native 6.0.
        return AIEmberInsectsProcedureAdapter.scaleTargetingStep(entity, original);
    }

    @ModifyConstant(
            method = "execute",
            constant = @Constant(doubleValue = 6.0, ordinal = 1),
            remap = false,
            require = 1
    )
    private static double jja$scaleSearchRadius(
            double original,
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity
    ) {
        return AIEmberInsectsProcedureAdapter.scaleTargetingStep(entity, original);
    }

    @ModifyConstant(
            method = "execute",
            constant = @Constant(doubleValue = 6.0, ordinal = 2),
            remap = false,
            require = 1
    )
    private static double jja$scaleSearchStep(
            double original,
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity
    ) {
        return AIEmberInsectsProcedureAdapter.scaleTargetingStep(entity, original);
    }

    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V",
                    ordinal = 1
            ),
            remap = false,
            require = 1
    )
    private static void jja$fixPehkuiTargetedVelocity(
            Entity movedEntity,
            Vec3 velocity,
            Operation<Void> original
    ) {
        // Only the second m_20256_ call in execute (ordinal 1) is wrapped; the first passes
        // through untouched. The adapter gets the moved entity and its computed velocity, and the
        // call receives the adapter's result instead.
        original.call(movedEntity, AIEmberInsectsProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }
}
