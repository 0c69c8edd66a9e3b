/*
 * Wraps the whole Jacob's Ladder procedure, so every target choice it makes falls inside the
 * adapter's attack target selection context, which opens before the body and closes after it.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.miravio.jja.integration.jjc.adapter.procedure.TechniqueJacobsLadderProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.TechniqueJacobsLadderProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = TechniqueJacobsLadderProcedure.class, remap = false)
public abstract class TechniqueJacobsLadderProcedureMixin {
    /**
     * The whole procedure chooses its targets inside the attack target selection context, closed even
     * when it throws.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$attackTargetSelectionContext(LevelAccessor world, double x, double y, double z, Entity entity, Operation<Void> original) {
        // The context opens before the original body, so the first target choice inside it already
        // sees the context.
        TechniqueJacobsLadderProcedureAdapter.jjaEnterAttackTargetSelectionContext();
        try {
            original.call(world, x, y, z, entity);
        } finally {
            // Because the exit sits in finally, an exception from the procedure still closes the
            // context, so it does not stay open for code that runs later.
            TechniqueJacobsLadderProcedureAdapter.jjaExitAttackTargetSelectionContext();
        }
    }
}
