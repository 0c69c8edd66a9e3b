/*
 * Answers the Takaba kick procedure's charge questions with ZoneChargeThresholds and reshapes its
 * targeted velocity with PlayerMovement.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.zone.ZoneChargeThresholds;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

@SuppressWarnings("unused")
public final class SkillTakabaKickProcedureAdapter {
    private SkillTakabaKickProcedureAdapter() {}

    /**
     * Compares cnt6 with the zone-divided full threshold from below; isFullChargeReached tests the
     * same threshold at or past it, and both receive the procedure's own boolean as vanilla.
     */
    public static boolean isStillCharging(Entity player, boolean vanilla) {
        return ZoneChargeThresholds.isCnt6BeforeZoneDividedFullThreshold(player, vanilla);
    }

    public static boolean isFullChargeReached(Entity player, boolean vanilla) {
        return ZoneChargeThresholds.isCnt6AtOrPastZoneDividedFullThreshold(player, vanilla);
    }

    public static Vec3 adjustTargetedVelocity(Entity target, Vec3 velocity) {
        return PlayerMovement.toSolvedEndpointVelocity(target, velocity);
    }
}
