/*
 * Calls SkillRozetsuShikigami3ProcedureAdapter.afterNative with the procedure's entity each time
 * SkillRozetsuShikigami3Procedure.execute returns normally, so the JJA step always follows the
 * native logic.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.SkillRozetsuShikigami3ProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.SkillRozetsuShikigami3Procedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SkillRozetsuShikigami3Procedure.class, remap = false)
public abstract class SkillRozetsuShikigami3ProcedureMixin {

    /**
     * The current skill is reset once the procedure has run, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$afterNative(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // The entity is captured by type with no null check, which requires execute to have
        // exactly one Entity parameter.
        SkillRozetsuShikigami3ProcedureAdapter.afterNative(entity);
    }
}
