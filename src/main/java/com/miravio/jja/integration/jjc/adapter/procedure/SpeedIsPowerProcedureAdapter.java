/*
 * Bridges the Speed Is Power procedure to NaoyaTopSpeedMovement for server movement,
 * charge-counter and step-block decisions. shouldApplyServerMovement is the world-level gate and
 * resolveServerMovementVelocity supplies the velocity to use. PlayerMovement then flags the entity
 * through afterMovementApplied once movement is set, and it also solves targeted endpoint
 * velocities.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.naoya.NaoyaTopSpeedMovement;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

@SuppressWarnings("unused")
public final class SpeedIsPowerProcedureAdapter {
    private SpeedIsPowerProcedureAdapter() {}

    public static boolean shouldApplyServerMovement(LevelAccessor world) {
        return NaoyaTopSpeedMovement.shouldApply(world);
    }

    public static Vec3 resolveServerMovementVelocity(LevelAccessor world, Entity entity, Vec3 vanilla) {
        return NaoyaTopSpeedMovement.resolveVelocity(world, entity, vanilla);
    }

    /**
     * The charge key is passed through unchanged, so the resolver sees which counter is being read
     * along with the value the procedure would have used.
     */
    public static double resolveTopSpeedPunchChargeCounter(Entity player, String chargeKey, double vanilla) {
        return NaoyaTopSpeedMovement.resolveChargeCounter(player, chargeKey, vanilla);
    }

    public static boolean shouldSkipTopSpeedPunchStepBlock(LevelAccessor world, Entity entity) {
        return NaoyaTopSpeedMovement.shouldSkipStepBlock(world, entity);
    }

    public static void afterMovementApplied(Entity entity) {
        PlayerMovement.markVelocityChanged(entity);
    }

    public static Vec3 adjustTargetedVelocity(Entity target, Vec3 velocity) {
        return PlayerMovement.toSolvedEndpointVelocity(target, velocity);
    }
}
