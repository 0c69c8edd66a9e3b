package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.TechniqueOgi2ProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.TechniqueOgi2Procedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TechniqueOgi2Procedure.class, remap = false)
public abstract class TechniqueOgi2ProcedureMixin {

    /**
     * Opens the CE particle context at HEAD; the matching exit sits at every normal return of
     * execute, so the procedure's particles in between take the entity's color.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$enterCEParticleContext(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        TechniqueOgi2ProcedureAdapter.enterCEParticleContext(entity);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$exitCEParticleContext(CallbackInfo ci) {
        TechniqueOgi2ProcedureAdapter.exitCEParticleContext();
    }
}
