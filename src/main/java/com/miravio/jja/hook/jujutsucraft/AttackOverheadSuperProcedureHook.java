/*
 * Routes an overhead attack's targeting step, stored movement values and targeted velocity through
 * JjaPlayerMobilityApi, as scaled max distance, sanitized attack-jump value and solved endpoint
 * velocity.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AttackOverheadSuperProcedureHook {
    private AttackOverheadSuperProcedureHook() {
    }

    public static double scaleTargetingStep(Entity entity, double current) {
        return JjaPlayerMobilityApi.scaleMaxDistance(entity, current);
    }

    /**
     * Takes no entity because the sanitizer reads only the key and value.
     */
    public static double sanitizeStoredMovementValue(String key, double value) {
        return JjaPlayerMobilityApi.sanitizeAttackJumpStoredValue(key, value);
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 value) {
        return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, value);
    }

}
