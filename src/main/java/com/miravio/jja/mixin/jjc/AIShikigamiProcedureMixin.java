package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AIShikigamiProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AIShikigamiProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * resolveRozetsuLifetimeLimit sits on a value inside the procedure's body and is not joined here.
 */
@Mixin(value = AIShikigamiProcedure.class, remap = false)
public abstract class AIShikigamiProcedureMixin {

    /**
     * The snatched-vessel tick follows each native AI tick, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$tickSnatchedVessel(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        AIShikigamiProcedureAdapter.tickSnatchedVessel(entity);
    }
}
