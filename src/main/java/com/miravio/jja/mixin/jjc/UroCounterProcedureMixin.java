package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.UroCounterProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.UroCounterProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = UroCounterProcedure.class, remap = false)
public abstract class UroCounterProcedureMixin {

    /**
     * The melee attackers near the defender are marked before the counter runs (the place was
     * inferred).
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$markNearbyActiveMeleeAttackers(CallbackInfo ci, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity entity) {
        UroCounterProcedureAdapter.markNearbyActiveMeleeAttackers(world, entity);
    }

    /**
     * The native branch choice is the sneak read (inferred: each Entity.m_6144_ call in execute),
     * routed under the Uro counter's assigned branch.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"),
            remap = false,
            require = 1)
    private static boolean jja$resolveConfiguredUroCounterBranch(boolean original,
            @Local(argsOnly = true) Entity entity) {
        return UroCounterProcedureAdapter.resolveConfiguredUroCounterBranch(entity, original);
    }

    /**
     * Every velocity the procedure sets (each Entity.m_20256_ call in execute; the
     * AIEmberInsectsProcedureMixin form without its ordinal, since nothing here shows which one).
     */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"),
            remap = false,
            require = 1)
    private static void jja$adjustTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        original.call(movedEntity, UroCounterProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }

    /**
     * Every 6.0 literal in execute, the targeting step of AIEmberInsectsProcedureMixin's form
     * (literal and place inferred from that form).
     */
    @ModifyConstant(method = "execute", constant = @Constant(doubleValue = 6.0), remap = false, require = 1)
    private static double jja$scaleTargetingStep(double original, @Local(argsOnly = true) Entity entity) {
        return UroCounterProcedureAdapter.scaleTargetingStep(entity, original);
    }
}
