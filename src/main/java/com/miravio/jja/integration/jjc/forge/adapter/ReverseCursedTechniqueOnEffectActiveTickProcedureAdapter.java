/*
 * Entry points that a JJC reverse-cursed-technique active-tick procedure calls to replace its
 * native values. Channel state, recoverable health and max health, the active effect, and the stun
 * rule are all delegated to RCTTickRules.
 */
package com.miravio.jja.integration.jjc.forge.adapter;

import com.miravio.jja.jujutsu.progression.TechniqueEfficiencyProgression;
import com.miravio.jja.jujutsu.rct.RCTTickRules;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class ReverseCursedTechniqueOnEffectActiveTickProcedureAdapter {
  private ReverseCursedTechniqueOnEffectActiveTickProcedureAdapter() {}

  public static boolean isSelfRctChannelActive(Entity entity, boolean originalPressM) {
    return RCTTickRules.isSelfChannelActive(entity, originalPressM);
  }

  public static float resolveSelfRctHealth(LivingEntity livingEntity, float original) {
    return RCTTickRules.recoverableHealth(livingEntity, original);
  }

  public static float resolveSelfRctMaxHealth(LivingEntity livingEntity, float original) {
    return RCTTickRules.recoverableMaxHealth(livingEntity, original);
  }

  /**
   * Non-players keep the native cost. For players, every call records the replacement cost as
   * technical CE spend, so calling it twice in one tick counts the spend twice.
   */
  public static double resolveActiveSelfRctCost(Entity entity, double nativeCost) {
    if (!(entity instanceof Player)) {
      return nativeCost;
    }
    double activeCost = RCTTickRules.activeCost(entity);
    TechniqueEfficiencyProgression.recordTechnicalCESpend(entity, activeCost);
    return activeCost;
  }

  public static MobEffectInstance resolveActiveSelfRctEffect(
          LivingEntity livingEntity,
          MobEffectInstance effectInstance) {
    return RCTTickRules.resolveActiveEffect(livingEntity, effectInstance);
  }

  /**
   * True only when both flags are set; resolveStunReductionCondition does not use this and asks
   * RCTTickRules instead.
   */
  public static boolean shouldSkipStunReduction(boolean stunEffect, boolean reviveWaiting) {
    return reviveWaiting && stunEffect;
  }

  public static boolean resolveStunReductionCondition(
          LivingEntity livingEntity,
          MobEffect effect,
          boolean original) {
    // Compared by identity against the registered STUN effect; the reduction runs only when the
    // original condition holds and RCTTickRules does not ask to skip it.
    boolean stunEffect = effect == JujutsucraftModMobEffects.STUN.get();
    return original && !RCTTickRules.shouldSkipStunReduction(livingEntity, stunEffect);
  }
}
