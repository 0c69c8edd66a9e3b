/*
 * Replaces the charge-phase checks and the lunge velocity of a kick skill with zone-aware
 * thresholds and solved endpoint movement.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.zone.ZoneChargeThresholds;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class SkillKashimoKickProcedureAdapter
{
    private SkillKashimoKickProcedureAdapter()
    {
    }

    /**
     * Both checks receive the native result as original, and ZoneChargeThresholds returns the
     * answer to use, based on the entity's zone-divided full threshold.
     */
    public static boolean isStillCharging(final Entity entity, final boolean original)
    {
        return ZoneChargeThresholds.isCnt6BeforeZoneDividedFullThreshold(entity, original);
    }

    public static boolean isFullChargeReached(final Entity entity, final boolean original)
    {
        return ZoneChargeThresholds.isCnt6AtOrPastZoneDividedFullThreshold(entity, original);
    }

    /**
     * PlayerMovement converts the native velocity into one aimed at a solved endpoint.
     */
    public static Vec3 adjustTargetedVelocity(final Entity entity, final Vec3 original)
    {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }
}
