package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.ce.zone.ZoneTechniqueScaling;
import com.miravio.jja.world.jjc.entity.JjcEntityState;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * RCT amounts and costs.
 */
public final class RCTMath {
    /**
     * CE per active tick before the RCT cost multiplier, so an active tick costs 2.
     */
    private static final double BASE_ACTIVE_CE_COST = 1.0D;
    private static final double MULTIPLIER_PER_LEVEL = 0.5D;
    /**
     * The self amount of a level is spread over one second of ticks.
     */
    private static final double SELF_AMOUNT_PER_TICK = 1.0D / 20.0D;

    private RCTMath() {
    }

    public static boolean isCursedSpirit(@Nullable Entity entity) {
        return entity != null && JjcEntityState.isCursedSpirit(entity);
    }

    public static boolean hasCE(@Nullable Entity entity) {
        return JjaCEAccountingService.hasEffectivePower(entity);
    }

    /**
     * Players pay their efficiency-scaled share; other entities pay the plain doubled cost.
     */
    public static double getActiveCECost(@Nullable Entity entity) {
        double cost = RCTCostRules.scaleActiveRctCost(BASE_ACTIVE_CE_COST);
        return entity instanceof ServerPlayer player ? RCTEfficiencyProgression.scaleActiveCECost(player, cost) : cost;
    }

    /**
     * 1.0 at level 0 and half a point more per level. With the zone boost, Zone's charge divisor
     * multiplies it as well.
     */
    public static double getRctMultiplier(@Nullable LivingEntity entity, int effectLevel, boolean zoneBoost) {
        double multiplier = 1.0D + MULTIPLIER_PER_LEVEL * Math.max(0, effectLevel);
        if (zoneBoost && entity != null) {
            multiplier *= ZoneTechniqueScaling.chargeDivisor(entity);
        }
        return multiplier;
    }

    /**
     * Health healed by one self-RCT tick: the level's self amount spread over a second (level 0
     * heals 0.625), times Zone's charge divisor with the zone boost.
     */
    public static double getSelfRctFinalAmount(@Nullable LivingEntity entity, int effectLevel, boolean zoneBoost) {
        double amount = RCTOutputContextService.resolveSelfRctAmount(effectLevel) * SELF_AMOUNT_PER_TICK;
        return zoneBoost && entity != null ? amount * ZoneTechniqueScaling.chargeDivisor(entity) : amount;
    }
}
