/*
 * Names each kind of gated hit with an id, which goes into hit keys, and the damage type path it
 * covers; LogicalAttackHitGate gates a hit only when the damage source's path equals the role's.
 * Two roles share damage_combat, and their different ids keep their hit keys apart.
 */
package com.miravio.jja.combat.damage;

public enum LogicalHitRole {
   RANGE_COMBAT_PROBE("range_combat_probe", "damage_combat"),
   EFFECT_CONFIRM_COMBAT("effect_confirm_combat", "damage_combat"),
   RANGE_CURSE_DAMAGE("range_curse_damage", "damage_curse");

   private final String id;
   private final String damageTypePath;

   private LogicalHitRole(String id, String damageTypePath) {
      this.id = id;
      this.damageTypePath = damageTypePath;
   }

   public String id() {
      return this.id;
   }

   public String damageTypePath() {
      return this.damageTypePath;
   }
}
