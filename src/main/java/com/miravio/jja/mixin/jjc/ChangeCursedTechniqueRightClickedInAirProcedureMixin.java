package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.ChangeCursedTechniqueRightClickedInAirProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.mcreator.jujutsucraft.procedures.ChangeCursedTechniqueRightClickedInAirProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;

/**
 * resolveNativeSelectionStartFlag sits on a value inside the procedure's body and is not joined
 * here.
 */
@Mixin(value = ChangeCursedTechniqueRightClickedInAirProcedure.class, remap = false)
public abstract class ChangeCursedTechniqueRightClickedInAirProcedureMixin {

    /**
     * JJA's force-random flow may take the use over; otherwise the native flow runs inside the
     * body-health reset (which the adapter skips for the custom flow), and Kenjaku's lifecycle sees the technique it
     * chose (inferred: after the native call).
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$forceRandomSelection(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        if (ChangeCursedTechniqueRightClickedInAirProcedureAdapter.handle(world, x, y, z, entity)) {
            return;
        }
        ChangeCursedTechniqueRightClickedInAirProcedureAdapter.beginBodyHealthReset(world, entity);
        original.call(world, x, y, z, entity);
        ChangeCursedTechniqueRightClickedInAirProcedureAdapter.onTechniqueSelectionStarted(entity);
        ChangeCursedTechniqueRightClickedInAirProcedureAdapter.finishBodyHealthReset(world, entity);
    }
}
