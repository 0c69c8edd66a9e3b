package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.LogicAttackTargetProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.LogicAttackTargetProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes a mob's current-target decision through the summon targeting policy.
 */
@Mixin(value = LogicAttackTargetProcedure.class, remap = false)
public abstract class LogicAttackTargetProcedureMixin {

    /**
     * The native decision on the current target is taken as the LogicAttackProcedure answer inside
     * execute; the place was inferred.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/procedures/LogicAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false, require = 1)
    private static boolean jja$allowCurrentTarget(boolean original, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity entity) {
        return LogicAttackTargetProcedureAdapter.allowCurrentTarget(original, world, entity);
    }

    /**
     * A reset is the native setTarget(null); it is skipped when the untamed allowance keeps the
     * current target. The place was inferred.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Mob;m_6710_(Lnet/minecraft/world/entity/LivingEntity;)V"),
            remap = false, require = 1)
    private static void jja$resetFriendlyCurrentTarget(Mob mob, LivingEntity target, Operation<Void> original,
            @Local(argsOnly = true) LevelAccessor world) {
        if (target != null
                || LogicAttackTargetProcedureAdapter.shouldResetFriendlyCurrentTarget(true, world, mob, mob.m_5448_())) {
            original.call(mob, target);
        }
    }
}
