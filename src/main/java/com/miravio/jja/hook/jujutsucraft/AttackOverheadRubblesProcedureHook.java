/*
 * Routes three values of an overhead attack through JjaPlayerMobilityApi: the targeting step
 * distance, scaled as a max distance; the targeted velocity, solved to an endpoint; and stored
 * movement values, sanitized as attack-jump values.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AttackOverheadRubblesProcedureHook {
    private AttackOverheadRubblesProcedureHook() {
    }

    public static double scaleTargetingStep(Entity entity, double current) {
        return JjaPlayerMobilityApi.scaleMaxDistance(entity, current);
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 value) {
        return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, value);
    }

    /**
     * The entity parameter goes unused; the sanitizer receives only the key and value.
     */
    public static double adjustStoredMovementValue(Entity entity, String key, double value) {
        return JjaPlayerMobilityApi.sanitizeAttackJumpStoredValue(key, value);
    }

}
