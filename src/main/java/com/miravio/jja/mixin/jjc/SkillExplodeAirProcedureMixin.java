/*
 * Hands the world and the caster to SkillExplodeAirProcedureAdapter.completeFastAirFreezeSetup
 * after each normal return of SkillExplodeAirProcedure.execute. The JJA completion step therefore
 * always follows the native air-explosion logic and never runs in its place.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.SkillExplodeAirProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.SkillExplodeAirProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SkillExplodeAirProcedure.class, remap = false)
public abstract class SkillExplodeAirProcedureMixin {

    /**
     * The fast air-freeze setup is completed after the native procedure, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$completeFastAirFreezeSetup(CallbackInfo ci, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity entity) {
        // No null check is made, so the adapter receives the world and the entity as execute got
        // them. Both are matched by type alone, which requires execute to have exactly one
        // parameter of each type.
        SkillExplodeAirProcedureAdapter.completeFastAirFreezeSetup(world, entity);
    }
}
