/*
 * Brackets each entity search the Jacob's Ladder AI procedure makes with enter and exit calls on
 * its adapter, so the search runs inside a selection context the adapter opens and closes around
 * it.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.AIEntityJacobsLadderProcedureAdapter;

import java.util.List;
import java.util.function.Predicate;

import net.mcreator.jujutsucraft.procedures.AIEntityJacobsLadderProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AIEntityJacobsLadderProcedure.class, remap = false)
public abstract class AIEntityJacobsLadderProcedureMixin {
    /** Each entity search in execute (the attack's target selection; place inferred) runs in the selection context. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/LevelAccessor;m_6443_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"),
            remap = false, require = 1)
    private static <T extends Entity> List<T> jja$selectAttackTargets(LevelAccessor world, Class<T> type, AABB box,
            Predicate<? super T> filter, Operation<List<T>> original) {
        // Entering before the call means the filter predicate, which the search applies to each
        // candidate, already runs with the context open.
        AIEntityJacobsLadderProcedureAdapter.jjaEnterAttackTargetSelectionContext();
        try {
            return original.call(world, type, box, filter);
        } finally {
            // The exit sits in finally so a throw from the search or its filter still closes the
            // context; without it the context would stay open for whatever code runs next.
            AIEntityJacobsLadderProcedureAdapter.jjaExitAttackTargetSelectionContext();
        }
    }
}
