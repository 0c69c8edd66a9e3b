/*
 * Decides whether an attack skips guard mitigation: it does when it is classed as a slash attack
 * or counts as a wood attack. The wood test looks at a direct and an owning entity, taking them
 * from the damage source when the explicit arguments are null. It also follows each entity's root
 * living owner, so an entity whose root owner is a wood source qualifies too.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class GuardMitigationBypassPolicy {
   private GuardMitigationBypassPolicy() {
   }

   public static boolean bypasses(@Nullable DamageSource source, @Nullable Entity immediateSource, @Nullable Entity attacker) {
      return AttackDamageClassification.isSlashAttack(source, immediateSource, attacker)
         || isHanamiWoodAttack(source, immediateSource, attacker);
   }

   public static boolean isHanamiWoodAttack(@Nullable DamageSource source, @Nullable Entity immediateSource, @Nullable Entity attacker) {
      // Explicit arguments take priority over the entities read from source.
      Entity direct = immediateSource != null ? immediateSource : (source == null ? null : source.m_7640_());
      Entity owner = attacker != null ? attacker : (source == null ? null : source.m_7639_());
      return isWoodSource(direct) || isWoodSource(owner) || isRootOwnedByWoodSource(direct) || isRootOwnedByWoodSource(owner);
   }

   private static boolean isWoodSource(@Nullable Entity entity) {
      return AttackClassificationContext.isHanamiWoodSource(entity) || isHanamiWoodSkill(AttackOriginContext.currentSkillId(entity));
   }

   private static boolean isHanamiWoodSkill(int skillId) {
      // Skill ids 1405 and 1406 are the ones counted as wood skills here.
      return skillId == 1405 || skillId == 1406;
   }

   private static boolean isRootOwnedByWoodSource(@Nullable Entity entity) {
      // The owner lookup runs only for a non-null entity with a non-null level, and the owner must
      // differ from the entity so this check never repeats the direct isWoodSource test on the
      // same entity.
      if (entity != null && entity.m_9236_() != null) {
         Entity owner = AttackOriginContext.rootLivingOwner(entity);
         return owner != null && owner != entity && isWoodSource(owner);
      } else {
         return false;
      }
   }
}
