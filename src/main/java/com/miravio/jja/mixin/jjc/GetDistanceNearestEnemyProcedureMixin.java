/*
 * Wraps each call the nearest-enemy distance procedure makes to LogicAttackProcedure.execute. Each
 * candidate is checked inside an auto-target evaluation scope that the adapter opens for that
 * candidate. The native answer is computed first and then passed through the scope, which decides
 * the final result.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.combat.targeting.AutoTargetSelection;
import com.miravio.jja.integration.jjc.adapter.procedure.GetDistanceNearestEnemyProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.GetDistanceNearestEnemyProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = GetDistanceNearestEnemyProcedure.class, remap = false)
public abstract class GetDistanceNearestEnemyProcedureMixin {
    /**
     * The place was inferred, as in AttackJumpProcedureMixin: each LogicAttackProcedure.execute check
     * of an iterated candidate is evaluated inside the auto-target scope, which may turn a yes into a no.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/LogicAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z"), remap = false, require = 1)
    private static boolean jja$evaluateAutoTargetCandidate(LevelAccessor world, Entity attacker, Entity candidate, Operation<Boolean> original) {
        // The try-with-resources block closes the scope after the check, even if the native call
        // throws, so a candidate's scope never stays open into the next iteration.
        try (AutoTargetSelection.CandidateEvaluationScope scope = GetDistanceNearestEnemyProcedureAdapter.enterAutoTargetCandidate(candidate)) {
            // The native check runs while the scope is still open, before resolve. The value
            // resolve returns goes back to the procedure in place of the native one.
            return scope.resolve(original.call(world, attacker, candidate));
        }
    }
}
