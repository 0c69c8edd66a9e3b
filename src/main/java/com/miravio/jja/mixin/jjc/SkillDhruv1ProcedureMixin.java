/*
 * Passes the world and the caster to SkillDhruv1ProcedureAdapter.afterNativeSummon each time
 * SkillDhruv1Procedure.execute returns normally. The adapter therefore works on whatever the
 * native summon has already placed in the world.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.SkillDhruv1ProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.SkillDhruv1Procedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SkillDhruv1Procedure.class, remap = false)
public abstract class SkillDhruv1ProcedureMixin {

    /**
     * JJA handles the mouse summon after the native summon, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$afterNativeSummon(CallbackInfo ci, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity entity) {
        // No null check is made here. @Local(argsOnly = true) without an ordinal picks each
        // parameter by its type, which requires execute to take exactly one LevelAccessor and
        // exactly one Entity.
        SkillDhruv1ProcedureAdapter.afterNativeSummon(world, entity);
    }
}
