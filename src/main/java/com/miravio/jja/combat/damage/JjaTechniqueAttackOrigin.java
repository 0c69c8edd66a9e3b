/*
 * Lists where a technique attack came from; each constant carries a string id that fromId maps
 * back to the constant.
 */
package com.miravio.jja.combat.damage;

public enum JjaTechniqueAttackOrigin {
   UNKNOWN("unknown"),
   PHYSICAL("physical"),
   MANUAL_CT("manual_ct"),
   PROJECTILE_CT("projectile_ct"),
   DOMAIN("domain");

   private final String id;

   private JjaTechniqueAttackOrigin(String id) {
      this.id = id;
   }

   public String id() {
      return this.id;
   }

   /**
    * Linear match on the id; null or any unrecognised id yields UNKNOWN instead of throwing.
    */
   public static JjaTechniqueAttackOrigin fromId(String id) {
      for (JjaTechniqueAttackOrigin origin : values()) {
         if (origin.id.equals(id)) {
            return origin;
         }
      }

      return UNKNOWN;
   }
}
