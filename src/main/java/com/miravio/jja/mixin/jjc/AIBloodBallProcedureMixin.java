package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.AIBloodBallProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AIBloodBallProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * resolveBloodBallAiPosition names no call or value inside the procedure and is not joined here.
 */
@Mixin(value = AIBloodBallProcedure.class, remap = false)
public abstract class AIBloodBallProcedureMixin {
    /** The blood ball is maintained before the native AI tick, which is skipped when the upkeep removed it. */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private static void jja$prepareBloodBallMaintenance(CallbackInfo ci, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity entity) {
        AIBloodBallProcedureAdapter.prepareBloodBallMaintenance(world, entity);
        if (!AIBloodBallProcedureAdapter.allowNativeBloodBallAi(entity)) {
            ci.cancel();
        }
    }
}
