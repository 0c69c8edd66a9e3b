/*
 * Adapts the tackle run-attack procedure. A Maki target lock captures a target when the attack
 * switches, then overrides the target distance and the attack position toward that locked target,
 * and is cleared when inactive. Movement hooks are gated by
 * TechniqueAvailability.canPerformPhysicalMovement. Movement velocity passes through three stages
 * in order: the PlayerMovement endpoint solver, the Maki lock, then
 * EntityRunAttackApproachService. The approach service can also suppress the procedure's own
 * position move.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.activation.TechniqueAvailability;
import com.miravio.jja.jujutsu.ct.character.maki.MakiRunAttackTargetLockService;
import com.miravio.jja.jujutsu.ct.jjc.combat.EntityRunAttackApproachService;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class AttackTackleProcedureAdapter {
   private AttackTackleProcedureAdapter() {
   }

   /**
    * Returns the distance that MakiRunAttackTargetLockService computes when the attack switches,
    * taking the procedure's targetDistance as input.
    */
   public static double captureMakiRunAttackTargetOnAttackSwitch(LevelAccessor world, Entity sourceentity, double targetDistance) {
      return MakiRunAttackTargetLockService.captureTargetWhenAttackSwitches(world, sourceentity, targetDistance);
   }

   /**
    * The procedure's original nearest-entity distance is handed to the lock service, which returns
    * the distance the procedure then uses.
    */
   public static double resolveMakiRunAttackTargetDistance(Entity sourceentity, double originalDisNearEntity) {
      return MakiRunAttackTargetLockService.resolveLockedTargetDistance(sourceentity, originalDisNearEntity);
   }

   /**
    * The adapter takes x, y, z before sourceentity, but the service takes sourceentity before the
    * coordinates, so the arguments are reordered here.
    */
   public static Vec3 resolveMakiRunAttackAttackPosition(LevelAccessor world, double x, double y, double z, Entity sourceentity) {
      return MakiRunAttackTargetLockService.resolveAttackPositionTowardLockedTarget(world, sourceentity, x, y, z);
   }

   public static void clearMakiRunAttackTargetWhenInactive(LevelAccessor world, Entity sourceentity) {
      MakiRunAttackTargetLockService.clearTargetWhenInactive(world, sourceentity);
   }

   public static Vec3 resolveMovementVelocity(LevelAccessor world, Entity sourceentity, Vec3 currentVec3) {
      // If the entity cannot move, Vec3.f_82478_ is returned and none of the three stages run.
      if (!TechniqueAvailability.canPerformPhysicalMovement(sourceentity)) {
         return Vec3.f_82478_;
      } else {
         Vec3 resolvedVec3 = PlayerMovement.toSolvedEndpointVelocity(sourceentity, currentVec3);
         // Each stage receives the previous stage's result. The Maki lock adjusts an already
         // solved endpoint velocity, and the approach service has the final say.
         resolvedVec3 = MakiRunAttackTargetLockService.resolveMovementVelocity(world, sourceentity, resolvedVec3);
         return EntityRunAttackApproachService.resolveMovementVelocity(world, sourceentity, resolvedVec3);
      }
   }

   public static double resolvePersistentDoubleWrite(Entity entity, String tagName, double originalValue) {
      return PhysicalMovementProcedureAdapterSupport.resolvePersistentDoubleWrite(
         TechniqueAvailability.canPerformPhysicalMovement(entity),
         tagName,
         originalValue
      );
   }

   public static LivingEntity resolveMovementTarget(Entity sourceentity, LivingEntity currentTarget) {
      // A null target is returned when movement is unavailable, so the procedure has nothing to
      // move toward.
      return TechniqueAvailability.canPerformPhysicalMovement(sourceentity) ? currentTarget : null;
   }

   public static int resolveMovementEffectDuration(Entity sourceentity, int originalDuration) {
      return PhysicalMovementProcedureAdapterSupport.resolveEffectDuration(
         TechniqueAvailability.canPerformPhysicalMovement(sourceentity),
         originalDuration
      );
   }

   /**
    * PhysicalMovementProcedureAdapterSupport decides whether the initial area attack runs, using
    * the movement flag and the procedure's original show value.
    */
   public static boolean shouldRunInitialAreaAttack(Entity sourceentity, boolean originalShow) {
      return PhysicalMovementProcedureAdapterSupport.resolveAttackEmission(
         TechniqueAvailability.canPerformPhysicalMovement(sourceentity),
         originalShow
      );
   }

   public static void stopActiveTechniqueIfPhysicalMovementUnavailable(Entity sourceentity) {
      TechniqueAvailability.stopActiveTechniqueIfPhysicalMovementUnavailable(sourceentity);
   }

   public static boolean shouldSuppressEntityRunAttackPositionMove(Entity sourceentity) {
      return EntityRunAttackApproachService.shouldSuppressJjcPositionMove(sourceentity);
   }

   /**
    * Step-block velocity skips the endpoint solver and the Maki lock. When movement is allowed,
    * only the approach service is applied.
    */
   public static Vec3 resolveEntityRunAttackStepBlockVelocity(LevelAccessor world, Entity sourceentity, Vec3 currentVec3) {
      return TechniqueAvailability.canPerformPhysicalMovement(sourceentity)
         ? EntityRunAttackApproachService.resolveMovementVelocity(world, sourceentity, currentVec3)
         : Vec3.f_82478_;
   }
}
