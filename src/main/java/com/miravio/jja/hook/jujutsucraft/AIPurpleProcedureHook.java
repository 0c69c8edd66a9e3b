/*
 * Tunes the host mod's Hollow Purple projectile: when it is discarded or expires, how large it
 * grows, and how fast and how soon it destroys blocks. At spawn, capturePurpleEffectiveLevel
 * stores an effective level of at least 1 in the entity's persistent data. The size and damage
 * paths read that level back, and fall back to the Strength effect when it is absent. Damage is
 * modeled as 80 × (1 + 0.1 × level), decayed by 0.98 per life tick, and the projectile expires
 * once that value falls to 55.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.damage.LogicalAttackHitGate;
import com.miravio.jja.feature.jja.technique.family.gojo.GojoHollowPurpleSeedService;

import net.mcreator.jujutsucraft.entity.PurpleEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

public final class AIPurpleProcedureHook {
   /**
    * Persistent-data key for the captured level; readers treat a missing tag, or one that is not a
    * double, as absent.
    */
   static final String KEY_PURPLE_EFFECTIVE_LEVEL = "jja_purple_effective_level";
   private static final String KEY_SIZE = "size";
   private static final double BASE_DAMAGE = 80.0;
   private static final double DISTANCE_DAMAGE_DECAY = 0.98;
   private static final double FLOOR_DAMAGE = 55.0;
   private static final double DEFAULT_EFFECTIVE_LEVEL = 1.0;
   private static final double MINIMUM_SIZE = 0.5;
   private static final double INITIAL_PURPLE_SIZE_ATTRIBUTE_BASE = 5.0;
   private static final double SIZE_EFFECTIVE_LEVEL_DIVISOR = 20.0;
   private static final double JJA_DISMANTLE_EQUIVALENT_PURPLE_BLOCKS_PER_TICK = 18.0;
   private static final double JJA_UPSTREAM_PURPLE_BLOCKS_PER_TICK = 6.0;
   private static final double JJA_PURPLE_MOVING_COUNTER_START = 10.0;
   private static final double JJA_UPSTREAM_BLOCK_DESTROY_COUNTER_START = 12.0;
   private static final int JJA_UPSTREAM_BLOCK_DESTROY_DELAY_SAMPLES = 12;
   private static final String PURPLE_PROJECTILE_DAMAGE_CUE = "gojo_purple_projectile_damage";

   private AIPurpleProcedureHook() {
   }

   /**
    * A null entity is discarded as well; otherwise the stored boolean 'explode' flag decides, and
    * a missing flag reads as false.
    */
   public static boolean shouldDiscardPurple(Entity entity) {
      return entity == null || shouldDiscardPurple(entity.getPersistentData().m_128471_("explode"));
   }

   public static boolean tickPendingHollowPurpleSeed(LevelAccessor world, double x, double y, double z, Entity entity) {
      return GojoHollowPurpleSeedService.tickPendingSeed(world, x, y, z, entity);
   }

   public static void runPurpleProjectileLogicalHitCue(Entity entity, Runnable action) {
      LogicalAttackHitGate.runPersistentEntityCue(entity, PURPLE_PROJECTILE_DAMAGE_CUE, action);
   }

   static boolean shouldDiscardPurple(boolean explode) {
      return explode;
   }

   /**
    * Null or exploding projectiles return false here and are left to shouldDiscardPurple; the rest
    * compare decayed damage at their 'cnt_life' age.
    */
   public static boolean shouldExpirePurpleByDamage(Entity entity) {
      return entity != null && !entity.getPersistentData().m_128471_("explode")
         ? shouldExpirePurpleByDamage(entity.getPersistentData().m_128459_("cnt_life"), resolvePurpleEffectiveLevel(entity))
         : false;
   }

   /**
    * Example at level 1: damage starts at 88, is about 58.8 after 20 ticks and about 54.2 after
    * 24, so expiry begins at tick 24.
    */
   static boolean shouldExpirePurpleByDamage(double lifeTicks, double effectiveLevel) {
      return resolveEffectiveDistanceDecayedDamage(lifeTicks, effectiveLevel) <= 55.0;
   }

   /**
    * Ignores the incoming base and always yields 0.98, keeping the host's falloff equal to the
    * decay used for expiry here.
    */
   public static double resolveDistanceDamageDecayBase(double original) {
      return 0.98;
   }

   // Scales the upstream per-tick step to the dismantle-equivalent block speed.
   public static double resolveDismantleEquivalentStepComponent(double original) {
      return original * 18.0 / 6.0;
   }

   // Once the moving counter has passed its start value, block destruction no longer waits.
   public static boolean isBlockDestroyDelayExpired(Entity entity, int stepIndex, boolean original) {
      if (original || entity == null) {
         return original;
      } else {
         double counter = entity.getPersistentData().m_128459_("cnt1");
         // At exactly 10 the delay ends only from step index 12 on: counter 10 at step 11 still
         // waits, counter 10.5 never waits, and counter 9 falls through to false.
         return counter > 10.0 || Double.compare(counter, 10.0) == 0 && stepIndex >= 12;
      }
   }

   /**
    * Only PurpleEntity spawns are tagged. A finite mastery bonus gives level 1 + bonus. Otherwise
    * the caster's Strength level is used, and when that is exactly 1.0 (no effect, or Strength I)
    * the projectile's own Strength is tried.
    */
   public static void capturePurpleEffectiveLevel(Entity source, Entity spawnedEntity) {
      if (spawnedEntity instanceof PurpleEntity) {
         double masteryStrengthBonus = DamageFixProcedureHook.resolveTechniqueMasteryStrengthBonus(source);
         double fallbackLevel = resolveStrengthEffectiveLevel(source);
         if (Double.compare(fallbackLevel, 1.0) == 0) {
            fallbackLevel = resolveStrengthEffectiveLevel(spawnedEntity);
         }

         spawnedEntity.getPersistentData().m_128347_("jja_purple_effective_level", resolvePurpleEffectiveLevel(masteryStrengthBonus, fallbackLevel));
      }
   }

   /**
    * Non-purple entities, and purples with no stored level, keep the host value; otherwise it is
    * multiplied by the size multiplier.
    */
   public static double resolvePurpleSize(Entity entity, double originalValue) {
      return entity instanceof PurpleEntity ? resolvePurpleSize(entity.getPersistentData(), originalValue) : originalValue;
   }

   public static double resolvePurpleSizeAttributeBaseValue(Entity entity, double originalValue) {
      return !(entity instanceof PurpleEntity) ? originalValue : resolvePurpleSizeAttributeBaseValue(originalValue, entity.getPersistentData());
   }

   /**
    * Sets the SIZE base to 5.0 capped by the stored 'size' value: a size of 2 gives 2 and a size
    * of 8 gives 5; the current base value is not read.
    */
   public static void clampPurpleSizeAttributeBaseValue(Entity entity) {
      if (entity instanceof PurpleEntity && entity instanceof LivingEntity livingEntity) {
         AttributeInstance sizeAttribute = livingEntity.m_21051_((Attribute)JujutsucraftModAttributes.SIZE.get());
         if (sizeAttribute == null) {
            return;
         }

         sizeAttribute.m_22100_(resolvePurpleSizeAttributeBaseValue(5.0, entity.getPersistentData()));
      }
   }

   static double resolvePurpleEffectiveLevel(Entity entity) {
      if (entity == null) {
         return 1.0;
      } else {
         CompoundTag data = entity.getPersistentData();
         return data.m_128425_("jja_purple_effective_level", 6) ? normalizeEffectiveLevel(data.m_128459_("jja_purple_effective_level")) : resolveStrengthEffectiveLevel(entity);
      }
   }

   /**
    * Example: a bonus of 2.5 gives level 3.5, a bonus of -3 gives -2, which is raised to 1, and
    * NaN or infinity uses the fallback.
    */
   static double resolvePurpleEffectiveLevel(double masteryStrengthBonus, double fallbackLevel) {
      if (Double.isFinite(masteryStrengthBonus)) {
         return normalizeEffectiveLevel(1.0 + masteryStrengthBonus);
      } else {
         return normalizeEffectiveLevel(fallbackLevel);
      }
   }

   static double resolvePurpleSize(double effectiveLevel) {
      return resolvePurpleSizeMultiplier(effectiveLevel);
   }

   static double resolvePurpleSizeMultiplier(double effectiveLevel) {
      // Level 1 gives max(0.5, 0.05) = 0.5, level 20 gives 1.0 and level 30 gives 1.5, so any
      // level up to 10 sits on the 0.5 floor.
      return Math.max(0.5, normalizeEffectiveLevel(effectiveLevel) / 20.0);
   }

   static double resolveScaledPurpleSize(double originalSize, double effectiveLevel) {
      return originalSize * resolvePurpleSizeMultiplier(effectiveLevel);
   }

   static double resolvePurpleSize(CompoundTag persistentData) {
      return resolvePurpleSizeMultiplier(resolveStoredPurpleEffectiveLevel(persistentData));
   }

   static double resolvePurpleSize(CompoundTag persistentData, double originalValue) {
      return hasPurpleEffectiveLevel(persistentData) ? resolveScaledPurpleSize(originalValue, resolveStoredPurpleEffectiveLevel(persistentData)) : originalValue;
   }

   static double resolvePurpleSizeAttributeBaseValue(double originalValue, double targetSize) {
      // Can only shrink: a non-finite or non-positive target keeps the original, otherwise the
      // smaller value wins.
      return !Double.isFinite(targetSize) || targetSize <= 0.0 ? originalValue : Math.min(originalValue, targetSize);
   }

   private static double resolvePurpleSizeAttributeBaseValue(double originalValue, CompoundTag persistentData) {
      return hasPurpleSize(persistentData) ? resolvePurpleSizeAttributeBaseValue(originalValue, persistentData.m_128459_("size")) : originalValue;
   }

   static double resolveStoredPurpleEffectiveLevel(CompoundTag persistentData) {
      return hasPurpleEffectiveLevel(persistentData) ? normalizeEffectiveLevel(persistentData.m_128459_("jja_purple_effective_level")) : 1.0;
   }

   static boolean hasPurpleEffectiveLevel(CompoundTag persistentData) {
      return persistentData != null && persistentData.m_128425_("jja_purple_effective_level", 6);
   }

   private static boolean hasPurpleSize(CompoundTag persistentData) {
      return persistentData != null && persistentData.m_128425_("size", 6);
   }

   static int resolvePurpleDamageFloorExpirationLife(double effectiveLevel) {
      double normalizedLevel = normalizeEffectiveLevel(effectiveLevel);
      double damageMultiplier = 1.0 + 0.1 * normalizedLevel;
      // Solves 80 × m × 0.98^t = 55 for t and rounds up: level 1 gives m = 1.1 and t = ceil(23.26)
      // = 24; level 5 gives m = 1.5 and t = 39.
      return (int)Math.ceil(Math.log(55.0 / (80.0 * damageMultiplier)) / Math.log(0.98));
   }

   static double resolveEffectiveDistanceDecayedDamage(double lifeTicks, double effectiveLevel) {
      // Non-finite ages yield 0, which is below the 55 floor, so they count as expired; negative
      // ages are clamped to 0 and give full damage.
      if (!Double.isFinite(lifeTicks)) {
         return 0.0;
      } else {
         double normalizedLevel = normalizeEffectiveLevel(effectiveLevel);
         double damageMultiplier = 1.0 + 0.1 * normalizedLevel;
         return 80.0 * damageMultiplier * Math.pow(0.98, Math.max(0.0, lifeTicks));
      }
   }

   static double resolveStrengthEffectiveLevel(Entity entity) {
      if (!(entity instanceof LivingEntity livingEntity)) {
         return 1.0;
      } else {
         // Level is amplifier + 1, so amplifier 0 gives 1 and amplifier 2 gives 3; with no effect
         // the level is 1.
         MobEffectInstance strength = livingEntity.m_21124_(MobEffects.f_19600_);
         return strength == null ? 1.0 : normalizeEffectiveLevel(1.0 + strength.m_19564_());
      }
   }

   private static double normalizeEffectiveLevel(double effectiveLevel) {
      // Raises levels below 1 to 1 and maps NaN or infinity to 1.
      return Double.isFinite(effectiveLevel) ? Math.max(1.0, effectiveLevel) : 1.0;
   }
}
