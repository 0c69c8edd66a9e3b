/*
 * Hooks the end of JujutsuCraft's fog procedure so a barrierless domain can set fog distance and
 * shape after JujutsuCraft has.
 */
package com.miravio.jja.mixin.jjc.client;

import com.miravio.jja.integration.jjc.adapter.client.RenderFogProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.RenderFogProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RenderFogProcedure.class, remap = false)
public abstract class RenderFogProcedureMixin {
    /** After JujutsuCraft's fog, a barrierless domain sets its own distance and shape. */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$applyBarrierlessDomainFog(Entity entity, CallbackInfo ci) {
        // Running at each RETURN of execute means these settings are applied last, over whatever
        // JujutsuCraft set.
        RenderFogProcedureAdapter.applyBarrierlessDomainFogAfterJjc(entity);
    }
}
