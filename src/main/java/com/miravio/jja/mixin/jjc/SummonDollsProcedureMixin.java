/*
 * Before the native doll summon procedure runs its body, the procedure's entity argument is handed
 * to the adapter to prepare a summon enhancement. Anything the adapter sets up is in place before
 * any doll is created.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.SummonDollsProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.SummonDollsProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SummonDollsProcedure.class, remap = false)
public abstract class SummonDollsProcedureMixin {
    /** A non-player caster's doll summon is prepared for enhancement before the dolls are made. */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$prepareNonPlayerSummonEnhancement(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // Every caster reaches the adapter. This hook makes no type check, so the adapter is the
        // one that restricts the work to non-player casters.
        SummonDollsProcedureAdapter.prepareNonPlayerSummonEnhancement(entity);
    }
}
