package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackSpeedProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AttackSpeedProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = AttackSpeedProcedure.class, remap = false)
public abstract class AttackSpeedProcedureMixin {
    /**
     * The place was inferred: the cnt6 comparison that finds the charge full.
     */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "getDouble", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D")
    @Expression("?.getDouble('cnt6') >= ?")
    private static boolean jja$isFullChargeReached(boolean original, @Local(argsOnly = true) Entity entity) {
        return AttackSpeedProcedureAdapter.isFullChargeReached(entity, original);
    }

    /**
     * The place was inferred: the first m_20256_ call on an Entity in execute (ordinal 0) is the dash
     * toward the target.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V", ordinal = 0), remap = false, require = 1)
    private static void jja$fixPehkuiTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        original.call(movedEntity, AttackSpeedProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }

    /**
     * The place was inferred: the second m_20256_ call (ordinal 1) is the step over a block.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V", ordinal = 1), remap = false, require = 1)
    private static void jja$resolveStepBlockVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        original.call(movedEntity, AttackSpeedProcedureAdapter.resolveStepBlockVelocity(movedEntity, velocity));
    }

    /**
     * The place was inferred: every CompoundTag.m_128347_ write in execute goes through the movement
     * gate.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolvePersistentDoubleWrite(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        original.call(tag, key, AttackSpeedProcedureAdapter.resolvePersistentDoubleWrite(entity, key, value));
    }

    /**
     * The place was inferred: the Mob.m_5448_ target reads in execute.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Mob;m_5448_()Lnet/minecraft/world/entity/LivingEntity;"), remap = false, require = 1)
    private static LivingEntity jja$resolveMovementTarget(LivingEntity original, @Local(argsOnly = true) Entity entity) {
        return AttackSpeedProcedureAdapter.resolveMovementTarget(entity, original);
    }

    /**
     * The place was inferred: the duration of every MobEffectInstance the procedure makes.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffectInstance;<init>(Lnet/minecraft/world/effect/MobEffect;IIZZ)V"), index = 1, remap = false, require = 1)
    private static int jja$resolveMovementEffectDuration(int duration, @Local(argsOnly = true) Entity entity) {
        return AttackSpeedProcedureAdapter.resolveMovementEffectDuration(entity, duration);
    }
}
