/*
 * Pure boolean rules that decide whether an output may target a player or another entity.
 */
package com.miravio.jja.jujutsu.rct;

public final class RCTOutputTargetPolicy {
  private RCTOutputTargetPolicy() {
  }

  public static boolean shouldTargetPlayer(boolean registeredAttackTarget, boolean targetCursedSpirit) {
    // A player is targeted only when both flags agree, meaning both are true or both are false.
    return registeredAttackTarget == targetCursedSpirit;
  }

  public static boolean shouldTargetEntity(boolean targetCursedSpirit, boolean targetHostileToCaster) {
    // Non-cursed-spirit entities are always targetable; cursed spirits are targetable only when
    // hostile to the caster.
    return !targetCursedSpirit || targetHostileToCaster;
  }
}
