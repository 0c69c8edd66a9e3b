/*
 * Extends AIWoodenSpearProcedure.execute in two places. Before the body runs,
 * AIWoodenSpearProcedureAdapter ticks with the call's world, position and entity. Every 60.0
 * literal in execute is replaced by a lifetime the adapter resolves for that entity.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AIWoodenSpearProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AIWoodenSpearProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIWoodenSpearProcedure.class, remap = false)
public abstract class AIWoodenSpearProcedureMixin {
    @Inject(
            method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"),
            remap = false,
            require = 1
    )
    private static void jja$prepareSettledHanamiRoot(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo callbackInfo) {
        // The full descriptor pins the exact execute overload. The HEAD hook does not cancel, so
        // the procedure always continues after the adapter tick.
        AIWoodenSpearProcedureAdapter.tickSettledHanamiRoot(world, x, y, z, entity);
    }

    @ModifyConstant(method = "execute", constant = @Constant(doubleValue = 60.0), remap = false, require = 1)
    private static double jja$extendWoodenRootLifetime(double originalLifetime, @Local(argsOnly = true) Entity entity) {
        return AIWoodenSpearProcedureAdapter.resolveWoodenRootLifetime(entity, originalLifetime);
    }
}
