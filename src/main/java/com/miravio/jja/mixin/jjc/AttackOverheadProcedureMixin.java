package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackOverheadProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AttackOverheadProcedure;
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

@Mixin(value = AttackOverheadProcedure.class, remap = false)
public abstract class AttackOverheadProcedureMixin {
    /**
     * The place was inferred: the cnt6 comparison that keeps the attack charging.
     */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "getDouble", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D")
    @Expression("?.getDouble('cnt6') < ?")
    private static boolean jja$isStillCharging(boolean original, @Local(argsOnly = true) Entity entity) {
        return AttackOverheadProcedureAdapter.isStillCharging(entity, original);
    }

    /**
     * The place was inferred: the cnt6 comparison that finds the charge full.
     */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "getDouble", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D")
    @Expression("?.getDouble('cnt6') >= ?")
    private static boolean jja$isFullChargeReached(boolean original, @Local(argsOnly = true) Entity entity) {
        return AttackOverheadProcedureAdapter.isFullChargeReached(entity, original);
    }

    /**
     * Every m_20256_ call on an Entity in execute gets the solved endpoint velocity, or none without
     * physical movement.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$fixPehkuiTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        original.call(movedEntity, AttackOverheadProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }

    /**
     * The place was inferred: before each RangeAttackProcedure.execute call, the jump attack's damage.
     */
    @Inject(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/RangeAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"), remap = false, require = 1)
    private static void jja$nanamiLineSegmentBeforeJumpAttackDamage(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callbackInfo) {
        AttackOverheadProcedureAdapter.runNanamiLineSegmentBeforeJumpAttackDamage(world, entity);
    }

    /**
     * The place was inferred: every CompoundTag.m_128347_ write in execute goes through the adapter,
     * which changes only the keys it knows.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolvePersistentDoubleWrite(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        original.call(tag, key, AttackOverheadProcedureAdapter.resolvePersistentDoubleWrite(entity, key, value));
    }

    /**
     * The place was inferred: the Mob.m_5448_ target reads in execute; a null target leaves the
     * procedure nothing to move toward.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Mob;m_5448_()Lnet/minecraft/world/entity/LivingEntity;"), remap = false, require = 1)
    private static LivingEntity jja$resolveMovementTarget(LivingEntity original, @Local(argsOnly = true) Entity entity) {
        return AttackOverheadProcedureAdapter.resolveMovementTarget(entity, original);
    }

    /**
     * The place was inferred: the duration of every MobEffectInstance the procedure makes.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffectInstance;<init>(Lnet/minecraft/world/effect/MobEffect;IIZZ)V"), index = 1, remap = false, require = 1)
    private static int jja$resolveMovementEffectDuration(int duration, @Local(argsOnly = true) Entity entity) {
        return AttackOverheadProcedureAdapter.resolveMovementEffectDuration(entity, duration);
    }
}
