/*
 * Scales targeting steps, solves targeted velocity and cleans stored movement values for the super
 * overhead attack.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AttackOverheadSuperProcedureAdapter {
    private AttackOverheadSuperProcedureAdapter() {}

    public static double scaleTargetingStep(Entity entity, double original) {
        return PlayerMovement.scaleMaxDistance(entity, original);
    }

    /**
     * Cleans in the same two steps as the rubble adapter: key-based sanitizing first, then the
     * knockback rewrite. A y_knockback that comes out of sanitizing as 0.5 becomes -0.5.
     */
    public static double sanitizeStoredMovementValue(String key, double original) {
        double sanitized = PlayerMovement.sanitizeAttackJumpStoredValue(key, original);
        return AttackOverheadProcedureAdapterSupport.resolveImpactKnockback(key, sanitized);
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }
}
