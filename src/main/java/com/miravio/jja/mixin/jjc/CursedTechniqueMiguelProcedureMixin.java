package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.CursedTechniqueMiguelProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueMiguelProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = CursedTechniqueMiguelProcedure.class, remap = false)
public abstract class CursedTechniqueMiguelProcedureMixin {

    /**
     * The custom skill is recognised before the native procedure runs (which may change the current
     * skill); the dodge runs before the native procedure, the custom skill's handling after it.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$executeAroundJjc(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        boolean customSkill = CursedTechniqueMiguelProcedureAdapter.isCustomSkill(entity);
        CursedTechniqueMiguelProcedureAdapter.executeBeforeJjc(world, x, y, z, entity);
        original.call(world, x, y, z, entity);
        if (customSkill) {
            CursedTechniqueMiguelProcedureAdapter.executeCustomSkillAfterJjc(entity);
        }
    }
}
