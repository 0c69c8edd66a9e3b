package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackOverheadSuperProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AttackOverheadSuperProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = AttackOverheadSuperProcedure.class, remap = false)
public abstract class AttackOverheadSuperProcedureMixin {
    /**
     * The place was inferred: every Vec3.m_82490_ scale in execute is taken as a step of the target
     * search.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;m_82490_(D)Lnet/minecraft/world/phys/Vec3;"), index = 0, remap = false, require = 1)
    private static double jja$scaleTargetingStep(double step, @Local(argsOnly = true) Entity entity) {
        return AttackOverheadSuperProcedureAdapter.scaleTargetingStep(entity, step);
    }

    /**
     * Every m_20256_ call on an Entity in execute gets the solved endpoint velocity.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$fixPehkuiTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        original.call(movedEntity, AttackOverheadSuperProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }

    /**
     * The place was inferred: every CompoundTag.m_128347_ write in execute is sanitized, then the 0.5 y
     * knockback negated.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$sanitizeStoredMovementValue(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        original.call(tag, key, AttackOverheadSuperProcedureAdapter.sanitizeStoredMovementValue(key, value));
    }
}
