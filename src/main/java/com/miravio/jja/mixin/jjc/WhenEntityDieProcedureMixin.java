package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.WhenEntityDieProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.WhenEntityDieProcedure;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The fame hooks of the adapter sit on reads inside the procedure's body and are not joined here.
 */
@Mixin(value = WhenEntityDieProcedure.class, remap = false)
public abstract class WhenEntityDieProcedureMixin {

    /**
     * Special grades are synced once the native death handling has run, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$syncSpecialGrades(CallbackInfo ci, @Local(argsOnly = true) LevelAccessor world) {
        WhenEntityDieProcedureAdapter.syncSpecialGrades(world);
    }
}
