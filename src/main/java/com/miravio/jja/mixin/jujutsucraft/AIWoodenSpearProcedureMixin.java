/*
 * Makes two changes to AIWoodenSpearProcedure.execute: a head check that can skip the whole
 * procedure, and a replacement for its 60.0 constant. The head injection runs before anything else
 * in execute. The constant hook is reached only on calls the head check lets continue.
 */
package com.miravio.jja.mixin.jujutsucraft;

import com.miravio.jja.hook.jujutsucraft.AIWoodenSpearProcedureHook;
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
    /**
     * Targets execute by its full descriptor, so only the (LevelAccessor, double, double, double,
     * Entity) overload is hooked.
     */
    @Inject(
            method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1
    )
    private static void jja$tickSettledHanamiRoot(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            CallbackInfo ci
    ) {
        // A true result from the hook cancels execute, so none of its original body runs on that
        // call; false lets it proceed unchanged.
        if (AIWoodenSpearProcedureHook.tickSettledHanamiRoot(world, x, y, z, entity)) {
            ci.cancel();
        }
    }

    /**
     * Every 60.0 double literal in execute is routed through the hook. The hook receives the
     * entity and the original 60.0 and returns the value used in its place.
     */
    @ModifyConstant(
            method = "execute",
            constant = @Constant(doubleValue = 60.0D),
            remap = false,
            require = 1
    )
    private static double jja$extendWoodenRootLifetime(double originalLifetime,
                                                       @Local(argsOnly = true) Entity entity) {
        return AIWoodenSpearProcedureHook.resolveWoodenRootLifetime(entity, originalLifetime);
    }
}
