package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.CursedTechniqueIshigoriProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueIshigoriProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = CursedTechniqueIshigoriProcedure.class, remap = false)
public abstract class CursedTechniqueIshigoriProcedureMixin {

    /**
     * The custom skill is recognised before the native procedure runs (which may change the current
     * skill); its JJA handling then runs after the native procedure, with the caller's arguments.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$executeCustomSkillAfterJjc(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        boolean customSkill = CursedTechniqueIshigoriProcedureAdapter.isCustomSkill(entity);
        original.call(world, x, y, z, entity);
        if (customSkill) {
            CursedTechniqueIshigoriProcedureAdapter.executeCustomSkillAfterJjc(world, x, y, z, entity);
        }
    }
}
