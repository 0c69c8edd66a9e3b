/*
 * Passes the world, the position and the caster from each normally returning
 * SkillRozetsuShikigami2Procedure.execute to
 * SkillRozetsuShikigami2ProcedureAdapter.afterNativeSummon, so the JJA handling follows the native
 * vessel summon.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.SkillRozetsuShikigami2ProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.SkillRozetsuShikigami2Procedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SkillRozetsuShikigami2Procedure.class, remap = false)
public abstract class SkillRozetsuShikigami2ProcedureMixin {

    /**
     * JJA handles the vessel summon after the native summon, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$afterNativeSummon(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        // These parameters are captured positionally in execute's own order, ahead of
        // CallbackInfo, so they must change whenever execute's parameter list does. Neither the
        // entity nor the world is checked for null before the call.
        SkillRozetsuShikigami2ProcedureAdapter.afterNativeSummon(world, x, y, z, entity);
    }
}
