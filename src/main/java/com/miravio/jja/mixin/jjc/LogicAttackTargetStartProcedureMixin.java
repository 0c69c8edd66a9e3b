package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.LogicAttackTargetStartProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.LogicAttackTargetStartProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Starting a target follows the same rule as keeping one.
 */
@Mixin(value = LogicAttackTargetStartProcedure.class, remap = false)
public abstract class LogicAttackTargetStartProcedureMixin {

    /**
     * The native start decision is taken as the LogicAttackProcedure answer inside execute; the place
     * was inferred.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/procedures/LogicAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false, require = 1)
    private static boolean jja$allowTargetStart(boolean original, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity entity) {
        return LogicAttackTargetStartProcedureAdapter.allowTargetStart(original, world, entity);
    }
}
