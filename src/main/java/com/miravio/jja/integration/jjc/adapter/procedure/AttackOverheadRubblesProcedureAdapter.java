/*
 * Scales the targeting step, solves targeted velocity and cleans stored movement values for the
 * rubble overhead attack, with no gating on physical movement.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AttackOverheadRubblesProcedureAdapter {
    private AttackOverheadRubblesProcedureAdapter() {}

    public static double scaleTargetingStep(Entity entity, double original) {
        return PlayerMovement.scaleMaxDistance(entity, original);
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }

    /**
     * Sanitizes first, then flips an exact 0.5 y_knockback to -0.5. The entity parameter is not
     * used.
     */
    public static double adjustStoredMovementValue(Entity entity, String key, double original) {
        double sanitized = PlayerMovement.sanitizeAttackJumpStoredValue(key, original);
        return AttackOverheadProcedureAdapterSupport.resolveImpactKnockback(key, sanitized);
    }
}
