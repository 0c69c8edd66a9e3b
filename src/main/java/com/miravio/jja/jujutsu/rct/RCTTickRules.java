/*
 * Collects the decisions that the self-RCT tick logic asks for. Each takes the entity, and most
 * also take the value the caller would otherwise use, returning the value chosen by RCT state.
 * They delegate to RCTRuntimeQuery, RCTEffectSupport or RCTMath.
 */
package com.miravio.jja.jujutsu.rct;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class RCTTickRules {
    private RCTTickRules() {}

    public static boolean isSelfChannelActive(Entity entity, boolean original) {
        return RCTRuntimeQuery.isSelfRctChannelActive(entity, original);
    }

    public static float recoverableHealth(LivingEntity entity, float original) {
        return RCTEffectSupport.resolveSelfRctRecoverableHealth(entity, original);
    }

    public static float recoverableMaxHealth(LivingEntity entity, float original) {
        return RCTEffectSupport.resolveSelfRctRecoverableMaxHealth(entity, original);
    }

    public static double activeCost(Entity entity) {
        return RCTMath.getActiveCECost(entity);
    }

    public static MobEffectInstance resolveActiveEffect(LivingEntity entity, MobEffectInstance original) {
        return RCTEffectSupport.resolveActiveSelfRctEffect(entity, original);
    }

    /**
     * Returns true only when the entity is stunned, is a ServerPlayer and is waiting for revival.
     * A stunned non-player, or a stunned player who is not waiting, yields false.
     */
    public static boolean shouldSkipStunReduction(LivingEntity entity, boolean stunned) {
        return stunned
                && entity instanceof ServerPlayer player
                && RCTRuntimeQuery.isReviveWaiting(player);
    }
}
