/*
 * Gates the attack-jump AI on whether the entity can perform physical movement. When it cannot,
 * the movement target becomes null, stored writes and effect durations reach the shared movement
 * support with a false flag, and an active technique can be stopped. Targeting steps are scaled by
 * player movement.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.AutoTargetSelection;
import com.miravio.jja.jujutsu.ct.activation.TechniqueAvailability;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class AttackJumpProcedureAdapter {
    private AttackJumpProcedureAdapter() {}

    public static double scaleTargetingStep(Entity entity, double original) {
        return PlayerMovement.scaleMaxDistance(entity, original);
    }

    /**
     * Sanitizes by key first, so the support sees the cleaned value together with the availability
     * flag.
     */
    public static double resolvePersistentDoubleWrite(Entity entity, String key, double value) {
        double sanitized = PlayerMovement.sanitizeAttackJumpStoredValue(key, value);
        return PhysicalMovementProcedureAdapterSupport.resolvePersistentDoubleWrite(
            TechniqueAvailability.canPerformPhysicalMovement(entity), key, sanitized);
    }

    /**
     * Returns null for the movement target whenever physical movement is unavailable.
     */
    public static LivingEntity resolveMovementTarget(Entity entity, LivingEntity original) {
        return TechniqueAvailability.canPerformPhysicalMovement(entity) ? original : null;
    }

    public static int resolveMovementEffectDuration(Entity entity, int original) {
        return PhysicalMovementProcedureAdapterSupport.resolveEffectDuration(
            TechniqueAvailability.canPerformPhysicalMovement(entity), original);
    }

    public static void stopActiveTechniqueIfPhysicalMovementUnavailable(Entity entity) {
        TechniqueAvailability.stopActiveTechniqueIfPhysicalMovementUnavailable(entity);
    }

    /**
     * Hands the candidate to auto-target selection and returns the scope it creates unchanged.
     */
    public static AutoTargetSelection.CandidateEvaluationScope enterAutoTargetCandidate(Entity candidate) {
        return AutoTargetSelection.enterCandidateEvaluation(candidate);
    }
}
