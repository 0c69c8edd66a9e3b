/*
 * Feeds a tackle run-attack through MakiRunAttackTargetLockService and the technique and mobility
 * APIs. The lock service captures a target when the attack switches, supplies the locked target's
 * distance and an attack position toward it, and clears the lock when inactive. Movement velocity
 * is built in three stages. Two boolean checks let the procedure cancel movement when a leg is
 * missing or skip a position move.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.family.maki.MakiRunAttackTargetLockService;
import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class AttackTackleProcedureHook {
    private AttackTackleProcedureHook() {
    }

    /**
     * Returns the minimum distance the procedure continues with, as computed by the lock service
     * from the current value.
     */
    public static double captureMakiRunAttackTargetOnAttackSwitch(LevelAccessor world, Entity entity, double currentMinDistance) {
        return MakiRunAttackTargetLockService.captureTargetWhenAttackSwitches(world, entity, currentMinDistance);
    }

    public static double resolveMakiRunAttackTargetDistance(Entity entity, double currentMinDistance) {
        return MakiRunAttackTargetLockService.resolveLockedTargetDistance(entity, currentMinDistance);
    }

    /**
     * The service takes the entity before the coordinates, unlike this hook's parameter order.
     */
    public static Vec3 resolveMakiRunAttackAttackPosition(LevelAccessor world, double currentX, double currentY, double currentZ, Entity entity) {
        return MakiRunAttackTargetLockService.resolveAttackPositionTowardLockedTarget(world, entity, currentX, currentY, currentZ);
    }

    public static void clearMakiRunAttackTargetWhenInactive(LevelAccessor world, Entity entity) {
        MakiRunAttackTargetLockService.clearTargetWhenInactive(world, entity);
    }

    public static Vec3 resolveMovementVelocity(LevelAccessor world, Entity entity, Vec3 value) {
        // Three stages run in order, each on the previous output: mobility solves the endpoint
        // velocity, the Maki lock service adjusts it, and the technique API applies run-attack
        // movement rules.
        Vec3 velocity = JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, value);
        velocity = MakiRunAttackTargetLockService.resolveMovementVelocity(world, entity, velocity);
        return JjaTechniqueApi.resolveEntityRunAttackMovementVelocity(world, entity, velocity);
    }

    public static boolean cancelIfMissingMovementLeg(Entity entity) {
        // The true or false result comes directly from cancelPhysicalMovementIfMissingLeg.
        return JjaTechniqueApi.cancelPhysicalMovementIfMissingLeg(entity);
    }

    public static boolean shouldSuppressEntityRunAttackPositionMove(Entity entity) {
        return JjaTechniqueApi.shouldSuppressEntityRunAttackPositionMove(entity);
    }

    public static Vec3 resolveEntityRunAttackStepBlockVelocity(LevelAccessor world, Entity entity, Vec3 value) {
        // Applies only the last technique-API stage of resolveMovementVelocity to the step-block
        // velocity, without the mobility or lock-service stages.
        return JjaTechniqueApi.resolveEntityRunAttackMovementVelocity(world, entity, value);
    }

}
