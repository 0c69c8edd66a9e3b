package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackTackleProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AttackTackleProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AttackTackleProcedure.class, remap = false)
public abstract class AttackTackleProcedureMixin {
    /**
     * The place was inferred: the GetDistanceNearestEnemyProcedure.execute distance; Maki's run attack
     * captures its target when the attack switches, then measures to the locked target.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/GetDistanceNearestEnemyProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)D"), remap = false, require = 1)
    private static double jja$makiRunAttackTargetDistance(double distance, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity entity) {
        return AttackTackleProcedureAdapter.resolveMakiRunAttackTargetDistance(entity, AttackTackleProcedureAdapter.captureMakiRunAttackTargetOnAttackSwitch(world, entity, distance));
    }

    /**
     * The place was inferred: the first RangeAttackProcedure.execute call (ordinal 0) is the initial
     * area attack, skipped without physical movement.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/RangeAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", ordinal = 0), remap = false, require = 1)
    private static void jja$gateInitialAreaAttack(LevelAccessor world, double x, double y, double z, Entity attacker,
            Operation<Void> original) {
        if (AttackTackleProcedureAdapter.shouldRunInitialAreaAttack(attacker, true)) {
            original.call(world, x, y, z, attacker);
        }
    }

    /**
     * The place was inferred: every RangeAttackProcedure.execute call hits at the position beside
     * Maki's locked target.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/RangeAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"), remap = false, require = 1)
    private static void jja$makiRunAttackPosition(LevelAccessor world, double x, double y, double z, Entity attacker,
            Operation<Void> original) {
        Vec3 position = AttackTackleProcedureAdapter.resolveMakiRunAttackAttackPosition(world, x, y, z, attacker);
        original.call(world, position.f_82479_, position.f_82480_, position.f_82481_, attacker);
    }

    /**
     * Clears Maki's run-attack lock once the attack is no longer active.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$clearMakiRunAttackTarget(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callbackInfo) {
        AttackTackleProcedureAdapter.clearMakiRunAttackTargetWhenInactive(world, entity);
    }

    /**
     * The place was inferred: the first m_20256_ call on an Entity in execute (ordinal 0) is the run
     * toward the target.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V", ordinal = 0), remap = false, require = 1)
    private static void jja$resolveMovementVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original,
            @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) Entity entity) {
        original.call(movedEntity, AttackTackleProcedureAdapter.resolveMovementVelocity(world, entity, velocity));
    }

    /**
     * The place was inferred: the second m_20256_ call (ordinal 1) is the step over a block.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V", ordinal = 1), remap = false, require = 1)
    private static void jja$resolveStepBlockVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original,
            @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) Entity entity) {
        original.call(movedEntity, AttackTackleProcedureAdapter.resolveEntityRunAttackStepBlockVelocity(world, entity, velocity));
    }

    /**
     * The place was inferred: every CompoundTag.m_128347_ write in execute goes through the movement
     * gate.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolvePersistentDoubleWrite(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        original.call(tag, key, AttackTackleProcedureAdapter.resolvePersistentDoubleWrite(entity, key, value));
    }

    /**
     * The place was inferred: the Mob.m_5448_ target reads in execute.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Mob;m_5448_()Lnet/minecraft/world/entity/LivingEntity;"), remap = false, require = 1)
    private static LivingEntity jja$resolveMovementTarget(LivingEntity original, @Local(argsOnly = true) Entity entity) {
        return AttackTackleProcedureAdapter.resolveMovementTarget(entity, original);
    }

    /**
     * The place was inferred: the duration of every MobEffectInstance the procedure makes.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffectInstance;<init>(Lnet/minecraft/world/effect/MobEffect;IIZZ)V"), index = 1, remap = false, require = 1)
    private static int jja$resolveMovementEffectDuration(int duration, @Local(argsOnly = true) Entity entity) {
        return AttackTackleProcedureAdapter.resolveMovementEffectDuration(entity, duration);
    }
}
