/*
 * Hooks the start of JJC's recommendation item right-click procedure and hands each call to JJA's
 * adapter first. When the adapter reports that it handled the use, the native procedure is
 * cancelled before any of its own code runs.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.Recommendation1RightClickedInAirProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.Recommendation1RightClickedInAirProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Recommendation1RightClickedInAirProcedure.class, remap = false)
public abstract class Recommendation1RightClickedInAirProcedureMixin {

    /**
     * A recommendation item JJA handles replaces the native use.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private static void jja$handle(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack,
            CallbackInfo ci) {
        // The adapter gets the exact arguments of execute. A false result leaves the callback
        // untouched, and the native body then runs with those arguments as given.
        if (Recommendation1RightClickedInAirProcedureAdapter.handle(world, x, y, z, entity, itemstack)) {
            ci.cancel();
        }
    }
}
