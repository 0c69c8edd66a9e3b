/*
 * Static pass-throughs for a counter procedure. Targeting distance and final velocity go through
 * the player mobility API, and the crouch branch is resolved as the URO_COUNTER technique
 * behavior. Nearby active melee attackers are marked by the Uro space distortion service.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.family.uro.UroSpaceDistortionService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;
import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class UroCounterProcedureHook {

    private UroCounterProcedureHook() {
    }

    public static double scaleTargetingStep(Entity entity, double originalDistance) {
        return JjaPlayerMobilityApi.scaleMaxDistance(entity, originalDistance);
    }

    public static boolean resolveConfiguredUroCounterBranch(Entity entity, boolean original) {
        // The procedure's own crouch result is handed in as the original value for the technique
        // API to work from.
        return JjaTechniqueApi.resolveLegacyCrouchCheck(
                entity,
                TechniqueBehaviorId.URO_COUNTER,
                original);
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, original);
    }

    public static void markNearbyActiveMeleeAttackers(LevelAccessor world, Entity defender) {
        UroSpaceDistortionService.markNearbyActiveMeleeAttackers(world, defender);
    }
}
