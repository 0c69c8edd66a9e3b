/*
 * Adjusts the overhead attack AI. Charge state comes from the zone charge thresholds, and Nanami's
 * hook runs before jump damage. Each movement-related value is gated on whether the entity can
 * perform physical movement.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.zone.ZoneChargeThresholds;
import com.miravio.jja.jujutsu.ct.activation.TechniqueAvailability;
import com.miravio.jja.jujutsu.ct.jjc.character.NanamiJjcHooks;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class AttackOverheadProcedureAdapter {
    private AttackOverheadProcedureAdapter() {}

    /**
     * Both charge checks pass the original flag on and return the thresholds class's resolved
     * answer.
     */
    public static boolean isStillCharging(Entity entity, boolean original) {
        return ZoneChargeThresholds.isCnt6BeforeZoneDividedFullThreshold(entity, original);
    }

    public static boolean isFullChargeReached(Entity entity, boolean original) {
        return ZoneChargeThresholds.isCnt6AtOrPastZoneDividedFullThreshold(entity, original);
    }

    /**
     * When movement is unavailable, the Vec3 constant is returned and the endpoint solver is never
     * called.
     */
    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return TechniqueAvailability.canPerformPhysicalMovement(entity)
            ? PlayerMovement.toSolvedEndpointVelocity(entity, original)
            : Vec3.f_82478_;
    }

    public static void runNanamiLineSegmentBeforeJumpAttackDamage(LevelAccessor world, Entity entity) {
        NanamiJjcHooks.beforeJumpAttackDamage(world, entity);
    }

    /**
     * The order matters: knockback is rewritten first and gated after. Example: y_knockback 0.5
     * becomes -0.5 before it reaches the support with the availability flag.
     */
    public static double resolvePersistentDoubleWrite(Entity entity, String key, double value) {
        double resolved = AttackOverheadProcedureAdapterSupport.resolveImpactKnockback(key, value);
        return PhysicalMovementProcedureAdapterSupport.resolvePersistentDoubleWrite(
            TechniqueAvailability.canPerformPhysicalMovement(entity), key, resolved);
    }

    /**
     * Returns null for the target whenever physical movement is unavailable.
     */
    public static LivingEntity resolveMovementTarget(Entity entity, LivingEntity original) {
        return TechniqueAvailability.canPerformPhysicalMovement(entity) ? original : null;
    }

    public static int resolveMovementEffectDuration(Entity entity, int original) {
        return PhysicalMovementProcedureAdapterSupport.resolveEffectDuration(
            TechniqueAvailability.canPerformPhysicalMovement(entity), original);
    }

    public static void stopActiveTechniqueIfPhysicalMovementUnavailable(Entity entity) {
        TechniqueAvailability.stopActiveTechniqueIfPhysicalMovementUnavailable(entity);
    }
}
