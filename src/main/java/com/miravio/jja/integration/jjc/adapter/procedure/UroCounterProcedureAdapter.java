/*
 * Movement, branch and targeting hooks for the Uro counter, each forwarding its arguments
 * unchanged to PlayerMovement, TechniqueBranchRoutingService or UroSpaceDistortionService.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.uro.UroSpaceDistortionService;
import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class UroCounterProcedureAdapter {
    private UroCounterProcedureAdapter() {
    }

    /**
     * Returns PlayerMovement's scaled form of the per-step distance in place of the original
     * value.
     */
    public static double scaleTargetingStep(Entity entity, double originalDistance) {
        return PlayerMovement.scaleMaxDistance(entity, originalDistance);
    }

    /**
     * Single-key overload: entity, then URO_COUNTER, then original.
     */
    public static boolean resolveConfiguredUroCounterBranch(Entity entity, boolean original) {
        return TechniqueBranchRoutingService.resolveBranchSelection(entity,
                BranchAssignableTechnique.URO_COUNTER,
                original);
    }

    /**
     * Same velocity solver used by the Tamamonomae2 adapter.
     */
    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }

    /**
     * Passes the world and defender through; any marking state is kept by
     * UroSpaceDistortionService, not here.
     */
    public static void markNearbyActiveMeleeAttackers(LevelAccessor world, Entity defender) {
        UroSpaceDistortionService.markNearbyActiveMeleeAttackers(world, defender);
    }
}
