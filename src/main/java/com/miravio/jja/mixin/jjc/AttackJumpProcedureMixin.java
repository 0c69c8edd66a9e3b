package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.combat.targeting.AutoTargetSelection;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackJumpProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AttackJumpProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = AttackJumpProcedure.class, remap = false)
public abstract class AttackJumpProcedureMixin {
    /**
     * The place was inferred: every Vec3.m_82490_ scale in execute is taken as a step of the target
     * search, scaled by the entity's size.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;m_82490_(D)Lnet/minecraft/world/phys/Vec3;"), index = 0, remap = false, require = 1)
    private static double jja$scaleTargetingStep(double step, @Local(argsOnly = true) Entity entity) {
        return AttackJumpProcedureAdapter.scaleTargetingStep(entity, step);
    }

    /**
     * The place was inferred: every CompoundTag.m_128347_ write in execute goes through the adapter,
     * which changes only the keys it knows.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolvePersistentDoubleWrite(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        original.call(tag, key, AttackJumpProcedureAdapter.resolvePersistentDoubleWrite(entity, key, value));
    }

    /**
     * The place was inferred: the Mob.m_5448_ target reads in execute; a null target leaves the
     * procedure nothing to move toward.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Mob;m_5448_()Lnet/minecraft/world/entity/LivingEntity;"), remap = false, require = 1)
    private static LivingEntity jja$resolveMovementTarget(LivingEntity original, @Local(argsOnly = true) Entity entity) {
        return AttackJumpProcedureAdapter.resolveMovementTarget(entity, original);
    }

    /**
     * The place was inferred: the duration of every MobEffectInstance the procedure makes.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffectInstance;<init>(Lnet/minecraft/world/effect/MobEffect;IIZZ)V"), index = 1, remap = false, require = 1)
    private static int jja$resolveMovementEffectDuration(int duration, @Local(argsOnly = true) Entity entity) {
        return AttackJumpProcedureAdapter.resolveMovementEffectDuration(entity, duration);
    }

    /**
     * The place was inferred: each LogicAttackProcedure.execute check of a candidate in execute is
     * evaluated inside the auto-target scope, which may turn a yes into a no.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/LogicAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z"), remap = false, require = 1)
    private static boolean jja$evaluateAutoTargetCandidate(LevelAccessor world, Entity attacker, Entity candidate, Operation<Boolean> original) {
        try (AutoTargetSelection.CandidateEvaluationScope scope = AttackJumpProcedureAdapter.enterAutoTargetCandidate(candidate)) {
            return scope.resolve(original.call(world, attacker, candidate));
        }
    }
}
