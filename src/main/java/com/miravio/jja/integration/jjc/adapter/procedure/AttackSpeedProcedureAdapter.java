/*
 * Gates the speed attack's movement on TechniqueAvailability.canPerformPhysicalMovement. When the
 * source entity cannot move physically, velocities become Vec3.f_82478_ and the movement target
 * becomes null. Persistent double writes and effect durations go through
 * PhysicalMovementProcedureAdapterSupport with that same flag. When movement is allowed, the
 * targeted velocity is reshaped by PlayerMovement.toSolvedEndpointVelocity. Full-charge detection
 * is delegated to ZoneChargeThresholds.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.zone.ZoneChargeThresholds;
import com.miravio.jja.jujutsu.ct.activation.TechniqueAvailability;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class AttackSpeedProcedureAdapter {
   private AttackSpeedProcedureAdapter() {
   }

   /**
    * The procedure's own full-charge verdict is passed along, so ZoneChargeThresholds decides from
    * it together with the entity.
    */
   public static boolean isFullChargeReached(Entity entity, boolean originalFullCharge) {
      return ZoneChargeThresholds.isCnt6AtOrPastZoneDividedFullThreshold(entity, originalFullCharge);
   }

   public static Vec3 adjustTargetedVelocity(Entity sourceentity, Vec3 currentVec3) {
      // The movement check comes first, so an entity that cannot move never reaches the endpoint
      // solver.
      if (!TechniqueAvailability.canPerformPhysicalMovement(sourceentity)) {
         return Vec3.f_82478_;
      } else {
         return PlayerMovement.toSolvedEndpointVelocity(sourceentity, currentVec3);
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
      // A null target is returned when movement is unavailable, so the caller gets no entity to
      // move toward.
      return TechniqueAvailability.canPerformPhysicalMovement(sourceentity) ? currentTarget : null;
   }

   public static Vec3 resolveStepBlockVelocity(Entity sourceentity, Vec3 currentVec3) {
      return TechniqueAvailability.canPerformPhysicalMovement(sourceentity) ? currentVec3 : Vec3.f_82478_;
   }

   public static int resolveMovementEffectDuration(Entity sourceentity, int originalDuration) {
      return PhysicalMovementProcedureAdapterSupport.resolveEffectDuration(
         TechniqueAvailability.canPerformPhysicalMovement(sourceentity),
         originalDuration
      );
   }

   public static void stopActiveTechniqueIfPhysicalMovementUnavailable(Entity sourceentity) {
      TechniqueAvailability.stopActiveTechniqueIfPhysicalMovementUnavailable(sourceentity);
   }
}
