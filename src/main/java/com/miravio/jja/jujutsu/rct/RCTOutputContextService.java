/*
 * Computes the damage one output of the technique deals to a target. The general path scales the
 * target's effective max health by a self level, which is read from the caster's effects,
 * advancements or addon state, and by the caster-to-target strength ratio. The cursed-spirit path
 * instead takes a flat fraction of the value `m_21233_` returns. Both paths clamp their inputs so
 * that the damage is never negative.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.combat.CombatStrength;
import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class RCTOutputContextService {
  private RCTOutputContextService() {
  }

  /**
   * With one argument the target stands in as its own caster, so a non-null target gives
   * `CombatStrength.ratio(target, target)`.
   */
  public static double resolveOutputDamageMultiplier(@Nullable LivingEntity target) {
    return resolveOutputDamageMultiplier(target, target);
  }

  public static double resolveOutputDamageMultiplier(@Nullable LivingEntity caster, @Nullable LivingEntity target) {
    // If either side is null, the multiplier is the neutral 1.0.
    return caster == null || target == null ? 1.0 : CombatStrength.ratio(caster, target);
  }

  public static double resolveOutputDamageAmount(@Nullable LivingEntity caster, @Nullable LivingEntity target) {
    if (target == null) {
      return 0.0;
    }

    // The floor of 1.0 keeps a zero or tiny effective max health from cancelling the damage
    // entirely.
    double targetMaxHealth = Math.max(BodyHealthQuery.effectiveMaxHealth(target), 1.0F);
    return resolveOutputDamageAmount(
        targetMaxHealth,
        resolveSelfRctAmount(resolveCurrentSelfRctLevel(caster)),
        caster == null ? 1.0 : CombatStrength.ratio(caster, target));
  }

  public static double resolveCursedSpiritOutputDamageAmount(
      @Nullable LivingEntity caster,
      @Nullable LivingEntity target) {
    return target == null
        ? 0.0
        : resolveCursedSpiritOutputDamageAmount(
            target.m_21233_(),
            resolveOutputDamageMultiplier(caster, target));
  }

  static double resolveOutputDamageAmount(
      double targetMaxHealth,
      double casterSelfRctAmount,
      double outputMultiplier) {
    // Example: max health 160 and level 1 give a self amount of 20; with a multiplier of 1 the
    // result is 160 / 160 × 20 × 0.1 × 1 = 2.0. Negative inputs are clamped to 0.
    return Math.max(targetMaxHealth, 0.0) / 160.0
        * Math.max(casterSelfRctAmount, 0.0)
        * 0.1
        * Math.max(outputMultiplier, 0.0);
  }

  static double resolveCursedSpiritOutputDamageAmount(
      double targetMaxHealth,
      double outputMultiplier) {
    // Example: 200 × 0.025 × 1 gives 5.0 damage.
    return Math.max(targetMaxHealth, 0.0)
        * 0.025
        * Math.max(outputMultiplier, 0.0);
  }

  static double resolveSelfRctAmount(int rctLevel) {
    // The absolute value makes negative levels scale like positive ones. Level 0 gives 12.5, and
    // level -2 gives 12.5 + 15 = 27.5.
    return 12.5 + (Math.abs(rctLevel) * 7.5);
  }

  static int resolveCurrentSelfRctLevel(@Nullable LivingEntity caster) {
    if (caster == null) {
      return 0;
    }

    int level = resolveBaseSelfRctLevel(caster);
    MobEffectInstance zone = caster.m_21124_(JjcEffects.get(JjcEffect.ZONE));
    // The zone bonus applies only to a non-negative base level. It adds 1 plus the zone value from
    // `m_19564_`.
    if (zone != null && level >= 0) {
      level += 1 + zone.m_19564_();
    }
    return level;
  }

  /**
   * Sources are checked in a fixed order and the first match wins: the technique effect, then
   * jackpot (5 plus its value), then cursed spirit (1), then the player's advancements (1 or 0),
   * and finally the addon effect level.
   */
  private static int resolveBaseSelfRctLevel(LivingEntity caster) {
    MobEffectInstance rct = caster.m_21124_(JjcEffects.get(JjcEffect.REVERSE_CURSED_TECHNIQUE));
    if (rct != null) {
      return rct.m_19564_();
    }

    MobEffectInstance jackpot = caster.m_21124_(JjcEffects.get(JjcEffect.JACKPOT));
    if (jackpot != null) {
      return 5 + jackpot.m_19564_();
    }

    if (RCTMath.isCursedSpirit(caster)) {
      return 1;
    }

    if (caster instanceof ServerPlayer player) {
      if (RCTAdvancementHelper.hasAdvancementOrSukunaEffect(player, RCTAdvancementHelper.RCT_2_ID)) {
        return 1;
      }
      if (RCTAdvancementHelper.hasAdvancement(player, RCTAdvancementHelper.RCT_1_ID)) {
        return 0;
      }
    }
    return RCTStateService.resolveAddonRctEffectLevel(caster);
  }
}
