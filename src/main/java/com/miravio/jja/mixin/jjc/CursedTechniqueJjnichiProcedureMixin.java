/*
 * Calls JinichiFistRuntime.executeFistActivationAfterJjc with the procedure's entity argument each
 * time the Jjnichi technique procedure's execute returns, leaving the native procedure itself
 * unchanged.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.jujutsu.ct.character.jinichi.JinichiFistRuntime;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueJjnichiProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CursedTechniqueJjnichiProcedure.class, remap = false)
public abstract class CursedTechniqueJjnichiProcedureMixin {

    /** Jinichi's fist toggle follows the native procedure, on every return path (inferred). */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$executeFistActivationAfterJjc(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // No state is captured at HEAD, so the runtime sees the entity as the native procedure
        // left it.
        JinichiFistRuntime.executeFistActivationAfterJjc(entity);
    }
}
