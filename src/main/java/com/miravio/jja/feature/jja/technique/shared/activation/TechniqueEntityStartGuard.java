/*
 * Checks technique starts by non-player living entities within a single game tick.
 * recordLogicStartResult marks an entity's persistent tag as pending when its start logic was
 * allowed. A later positive write to "skill" on that tag uses up the mark and asks
 * TechniqueActivationRules whether the resolved skill may start; if it may not, the start is
 * cancelled, the write is suppressed and the denial tick is recorded.
 * shouldSuppressDeniedStartEffect then blocks the start effects during that same tick. Both maps
 * hold their keys weakly.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

import com.google.common.collect.MapMaker;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class TechniqueEntityStartGuard {
   private static final String SKILL_KEY = "skill";
   /**
    * Keyed by the tag itself because the write check receives only the tag. The tag is matched by
    * identity, as its contents change and may equal another entity's. Weak keys let entries go once
    * the tag or entity is no longer referenced.
    */
   private static final Map<CompoundTag, PendingStart> PENDING_STARTS = new MapMaker().weakKeys().makeMap();
   /**
    * Maps each entity to the game tick of its last denial; the synchronized wrapper is there
    * because WeakHashMap itself is not thread-safe.
    */
   private static final Map<LivingEntity, Long> DENIED_STARTS = Collections.synchronizedMap(new WeakHashMap<>());

   private TechniqueEntityStartGuard() {
   }

   public static void recordLogicStartResult(@Nullable Entity entity, boolean allowed) {
      // Players are never marked as pending. A disallowed result for any living entity, including
      // a player, removes an existing mark.
      if (allowed && entity instanceof LivingEntity livingEntity && !(entity instanceof Player)) {
         PENDING_STARTS.put(livingEntity.getPersistentData(), new PendingStart(new WeakReference<>(livingEntity), currentGameTime(livingEntity)));
         return;
      }

      if (entity instanceof LivingEntity livingEntity) {
         PENDING_STARTS.remove(livingEntity.getPersistentData());
      }
   }

   public static boolean shouldSuppressSkillWrite(CompoundTag tag, String key, double value) {
      // Only positive writes to "skill" are checked, so writing 0, as cancelling a start does,
      // always goes through.
      if (!SKILL_KEY.equals(key) || value <= 0.0D) {
         return false;
      }

      PendingStart pendingStart = PENDING_STARTS.get(tag);
      if (pendingStart == null) {
         return false;
      }

      // A mark left from an earlier tick, or one whose entity has been collected, is dropped
      // without suppressing anything.
      if (!pendingStart.isCurrent()) {
         PENDING_STARTS.remove(tag);
         return false;
      }

      // The mark is removed before the check, so one allowed start covers only the first positive
      // skill write that follows it.
      PENDING_STARTS.remove(tag);
      LivingEntity livingEntity = pendingStart.entity().get();
      // For example, 2719.6 rounds to skill id 2720.
      int skillId = (int)Math.round(value);
      if (livingEntity == null || TechniqueActivationRules.canStartResolvedSkill(livingEntity, skillId)) {
         return false;
      }

      // The denial is stored with its tick before cancelling, so start effects applied in the same
      // tick can be refused.
      DENIED_STARTS.put(livingEntity, currentGameTime(livingEntity));
      TechniqueActivationRules.cancelDeniedTechniqueStart(livingEntity);
      return true;
   }

   public static boolean shouldSuppressDeniedStartEffect(LivingEntity livingEntity, MobEffectInstance effectInstance) {
      // Only the three start effects are ever suppressed. A denial from an earlier tick is removed
      // the first time it is checked in a later tick.
      if (livingEntity == null || effectInstance == null || !isStartEffect(effectInstance.m_19544_())) {
         return false;
      }

      Long deniedGameTime = DENIED_STARTS.get(livingEntity);
      if (deniedGameTime == null) {
         return false;
      }

      if (deniedGameTime.longValue() != currentGameTime(livingEntity)) {
         DENIED_STARTS.remove(livingEntity);
         return false;
      }
      return true;
   }

   static boolean isStartEffect(@Nullable MobEffect effect) {
      return effect == JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()
         || effect == JujutsucraftModMobEffects.COOLDOWN_TIME.get()
         || effect == JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get();
   }

   private static long currentGameTime(LivingEntity livingEntity) {
      // Current game time of the entity's level, used as the tick stamp in both maps.
      return livingEntity.m_9236_().m_46467_();
   }

   /**
    * Holds the entity weakly so the value does not keep the entity alive; isCurrent is true only
    * while the entity still exists and the tick has not changed.
    */
   private record PendingStart(WeakReference<LivingEntity> entity, long gameTime) {
      boolean isCurrent() {
         LivingEntity livingEntity = entity.get();
         return livingEntity != null && gameTime == currentGameTime(livingEntity);
      }
   }
}
