/*
 * Each time JJC's cut-the-world procedure returns, MahoragaCutTheWorldProcedureAdapter is called
 * with the procedure's entity, so it sees the state the native code has just left. It only
 * observes: execute is neither cancelled nor altered.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.MahoragaCutTheWorldProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.MahoragaCutTheWorldProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MahoragaCutTheWorldProcedure.class, remap = false)
public abstract class MahoragaCutTheWorldProcedureMixin {
    /** After each native tick (place inferred), on every return path, the cut is witnessed at its stage. */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$observeCutTheWorld(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // Injected at RETURN, this runs after execute's own work. At HEAD the adapter would
        // instead see the state from before this call's changes.
        MahoragaCutTheWorldProcedureAdapter.observeCutTheWorld(entity);
    }
}
