package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.CursedTechniqueCursedSpeechProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueCursedSpeechProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = CursedTechniqueCursedSpeechProcedure.class, remap = false)
public abstract class CursedTechniqueCursedSpeechProcedureMixin {

    /**
     * The custom skill is recognised before the native procedure runs (which may change the current
     * skill); its JJA handling then runs after the native procedure, with the caller's arguments.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$executeCustomSkillAfterJjc(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        boolean customSkill = CursedTechniqueCursedSpeechProcedureAdapter.isCustomSkill(entity);
        original.call(world, x, y, z, entity);
        if (customSkill) {
            CursedTechniqueCursedSpeechProcedureAdapter.executeCustomSkillAfterJjc(world, x, y, z, entity);
        }
    }
}
