/*
 * Hooks the end of JujutsuCraft's fog-colour procedure so a barrierless domain can set the fog
 * colour after JujutsuCraft has.
 */
package com.miravio.jja.mixin.jjc.client;

import com.miravio.jja.integration.jjc.adapter.client.ComputeFogColorProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.ComputeFogColorProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ComputeFogColorProcedure.class, remap = false)
public abstract class ComputeFogColorProcedureMixin {
    /** After JujutsuCraft's fog colour, a barrierless domain sets its own. */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$applyBarrierlessDomainFogColor(Entity entity, CallbackInfo ci) {
        // RETURN injects at every return of execute, so this runs whichever path JujutsuCraft
        // took, and its colour is the last one set.
        ComputeFogColorProcedureAdapter.applyBarrierlessDomainFogColorAfterJjc(entity);
    }
}
