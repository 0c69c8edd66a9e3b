/*
 * Lets JJA take over the wooden ball's AI. A head injection on the native execute cancels it when
 * the adapter has ticked the entity itself, or when the adapter refuses native AI for that entity;
 * otherwise the native body runs unchanged.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AIWoodenBallProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AIWoodenBallProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIWoodenBallProcedure.class, remap = false)
public abstract class AIWoodenBallProcedureMixin {

    /**
     * A JJA wooden ball is ticked by JJA and skips the native AI; every other entity keeps it.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private static void jja$tickJjaHanamiWoodenBall(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        // The checks short-circuit: allowNativeAi is asked only when tickJjaHanamiWoodenBall
        // returned false, so a ball JJA just ticked is never also tested.
        if (AIWoodenBallProcedureAdapter.tickJjaHanamiWoodenBall(world, x, y, z, entity)
                || !AIWoodenBallProcedureAdapter.allowNativeAi(entity)) {
            // Cancelling at HEAD skips the whole native execute, and since it returns void nothing
            // has to be supplied in its place.
            ci.cancel();
        }
    }
}
