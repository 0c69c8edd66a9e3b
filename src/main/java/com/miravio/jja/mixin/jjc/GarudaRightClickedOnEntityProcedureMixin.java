/*
 * Hooks the JujutsuCraft Garuda right-click procedure so that, once its execute method returns
 * normally, the adapter receives the clicked entity and the source entity to record the upkeep.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.GarudaRightClickedOnEntityProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.GarudaRightClickedOnEntityProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GarudaRightClickedOnEntityProcedure.class, remap = false)
public abstract class GarudaRightClickedOnEntityProcedureMixin {
    /** The Garuda form cost is recorded on every return path of the right click. */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$captureUpkeepBeforeReturn(Entity entity, Entity sourceentity, CallbackInfo ci) {
        // This runs after the native body has finished, so every change execute made is already in
        // place. A throw out of execute skips this call.
        GarudaRightClickedOnEntityProcedureAdapter.captureUpkeepBeforeReturn(entity, sourceentity);
    }
}
