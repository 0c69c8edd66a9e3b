/*
 * Calls SimpleDomainOnEffectActiveTickProcedureAdapter.onActiveTick at the head of the native
 * active-tick procedure, before any of its own code runs. Because the hook sits at HEAD rather
 * than at RETURN, whatever the adapter changes is what the native tick then reads.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.SimpleDomainOnEffectActiveTickProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.SimpleDomainOnEffectActiveTickProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SimpleDomainOnEffectActiveTickProcedure.class, remap = false)
public abstract class SimpleDomainOnEffectActiveTickProcedureMixin {

    /**
     * A held anti-domain is extended and charged before the native tick, so the native tick never
     * sees it run out.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$onActiveTick(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // A null entity is passed over, and the native tick still runs afterwards, because this
        // injection never cancels execute.
        if (entity != null) {
            SimpleDomainOnEffectActiveTickProcedureAdapter.onActiveTick(entity);
        }
    }
}
