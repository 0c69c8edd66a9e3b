/*
 * Brackets the Mahito technique procedure's execute with two injections that share one boolean
 * through @Share. HEAD asks CursedTechniqueMahitoProcedureAdapter whether the entity's current
 * skill is custom and stores the answer. Each RETURN reads that answer and, if it is true, passes
 * the world and entity to the adapter's after-handler. The native procedure runs unchanged in
 * between.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.CursedTechniqueMahitoProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueMahitoProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CursedTechniqueMahitoProcedure.class, remap = false)
public abstract class CursedTechniqueMahitoProcedureMixin {

    /**
     * The custom skill is recognised before the native procedure runs (which may change the current
     * skill).
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$recogniseCustomSkill(CallbackInfo ci, @Local(argsOnly = true) Entity entity,
            @Share("jja$customSkill") LocalBooleanRef customSkill) {
        // This is the only writer of the shared flag; the RETURN hook reads it within the same
        // call rather than asking the adapter again.
        customSkill.set(CursedTechniqueMahitoProcedureAdapter.isCustomSkill(entity));
    }

    /**
     * Its JJA handling runs after the native procedure, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$executeCustomSkillAfterJjc(CallbackInfo ci, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity entity, @Share("jja$customSkill") LocalBooleanRef customSkill) {
        if (customSkill.get()) {
            // Only the world and entity are forwarded; the coordinate arguments of execute are not
            // passed to this handler.
            CursedTechniqueMahitoProcedureAdapter.executeCustomSkillAfterJjc(world, entity);
        }
    }
}
