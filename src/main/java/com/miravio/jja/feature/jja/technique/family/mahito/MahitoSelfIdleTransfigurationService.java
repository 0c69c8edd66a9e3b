/*
 * Runs the self idle transfiguration skill each server tick for players whose persistent "skill"
 * value rounds to SELF_IDLE_TRANSFIGURATION_SKILL and whose first or second curse technique is
 * CURSE_TECHNIQUE_ID. When the technique modifier is held, tick heals nearby living entities and
 * drives a hand-channel animation. Otherwise it heals the player's own health and then their brain
 * damage. Each heal that lands spends TICK_CURSE_POWER_COST curse power, and affordability is
 * checked again before each heal. Heal strength comes from RCT math at a level raised by the ZONE
 * effect. release clears the persistent "skill", "cnt1" and "PRESS_Z" values, and the selection
 * hooks hide the select entry while instant spirit body is active.
 */
package com.miravio.jja.feature.jja.technique.family.mahito;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.rct.RctBrainService;
import com.miravio.jja.feature.jja.rct.RctEffectSupport;
import com.miravio.jja.feature.jja.rct.RctMath;
import com.miravio.jja.feature.jja.rct.RctOutputTargetPolicy;
import com.miravio.jja.feature.jja.resource.ce.CEColorService;
import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;
import com.miravio.jja.feature.jja.soul.JjaSoulApi;
import com.miravio.jja.feature.player.health.body.BodyHealthHealContext;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;
import com.miravio.jja.feature.player.input.JjaPlayerInputApi;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.PlayAnimationProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps no per-player fields; the state it reads and writes lives in entity persistent data, JJC
 * player variables and mob effects.
 */
public final class MahitoSelfIdleTransfigurationService {
   public static final int CURSE_TECHNIQUE_ID = 15;
   public static final int SELF_IDLE_TRANSFIGURATION_SELECT = 17;
   public static final int SELF_IDLE_TRANSFIGURATION_SKILL = 1517;
   public static final String RECOVERY_NAME_KEY = "jujutsu.technique.idle_transfiguration: jujutsu.technique.jja.recovery";
   public static final String SELF_NAME_KEY = "jujutsu.technique.idle_transfiguration: jujutsu.technique.jja.recovery";
   /**
    * Charged once per heal that lands, not once per tick. A self-recovery tick can cost twice
    * this, and a crouching tick costs this once for each target healed.
    */
   static final double TICK_CURSE_POWER_COST = 2.0D;
   static final int PARTICLE_INTERVAL_TICKS = 5;
   static final int BASE_RCT_LEVEL = 0;
   /**
    * Health must rise by more than this margin before a heal counts as landed and gets charged.
    */
   static final double HEALTH_EPSILON = 1.0E-4D;
   static final double IDLE_TRANSFIGURATION_ANIMATION_1 = 618.0D;
   /**
    * Counter value in "cnt1" at which the crouching animation swings the main hand.
    */
   static final double IDLE_TRANSFIGURATION_ACTIVE_FRAME = 6.0D;
   /**
    * Upper bound for the "cnt1" counter, so a long hold stops advancing and the frame-6 swing does
    * not repeat.
    */
   static final double IDLE_TRANSFIGURATION_CHANNEL_COUNTER_CAP = 12.0D;

   private MahitoSelfIdleTransfigurationService() {
   }

   /**
    * Exits without work for a null player, a player on a client-side level or a dead player. It
    * also exits when the skill or technique check fails or the player variables are missing.
    */
   public static void tick(ServerPlayer player) {
      if (player != null && !player.m_9236_().m_5776_() && player.m_6084_()) {
         if (shouldRunSelfTransfiguration(player)) {
            JujutsucraftModVariables.PlayerVariables vars = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
            if (vars != null) {
               boolean crouching = JjaPlayerInputApi.isTechniqueModifierHeld(player);
               // Counts heals that were paid for. Particles only appear when this ends above zero.
               int successfulRecoveries = 0;
               boolean otherRecovery = false;
               if (shouldAttemptOtherRecovery(crouching)) {
                  playCrouchingRecoveryAnimation(player);
                  successfulRecoveries = recoverNearbyTargets(player, vars);
                  otherRecovery = true;
               } else if (shouldAttemptSelfRecovery(crouching)) {
                  boolean canSpend = canSpendTickCost(player, vars);
                  boolean healed = canSpend && recoverHealthWithSelfTransfiguration(player);
                  if (shouldSpendTickCost(canSpend, healed)) {
                     spendTickCost(player, vars);
                     ++successfulRecoveries;
                  }

                  // Re-checked after the health heal's spend has been queued, so the brain heal is
                  // only tried if power still covers another cost.
                  canSpend = canSpendTickCost(player, vars);
                  boolean brainHealed = canSpend && recoverBrainDamage(player);
                  if (shouldSpendTickCost(canSpend, brainHealed)) {
                     spendTickCost(player, vars);
                     ++successfulRecoveries;
                  }
               }

               // Example: two heals on tick 40 spawn a particle, because 40 % 5 == 0. The same
               // heals on tick 41 spawn none.
               if (shouldSpawnActivationParticle(successfulRecoveries, player.f_19797_)) {
                  if (otherRecovery) {
                     spawnOtherRecoveryActivationParticle(player);
                  } else {
                     spawnActivationParticle(player);
                  }
               }

            }
         }
      }
   }

   /**
    * Only reports whether the skill value is set. The per-tick work happens in tick.
    */
   public static boolean handleActivation(LevelAccessor world, Entity entity) {
      return isSelfIdleTransfigurationSkill(entity);
   }

   public static boolean canSelectSelfIdleTransfiguration(@Nullable Entity entity) {
      return !MahitoInstantSpiritBodyService.hasInstantSpiritBodyEffect(entity);
   }

   /**
    * Looks up the entity's instant spirit body state, then applies the pure rule below.
    */
   public static boolean shouldHideSelection(@Nullable Entity entity, int curseTechniqueId, int selectTechniqueId) {
      return shouldHideSelection(curseTechniqueId, selectTechniqueId, MahitoInstantSpiritBodyService.hasInstantSpiritBodyEffect(entity));
   }

   static boolean shouldHideSelection(int curseTechniqueId, int selectTechniqueId, boolean instantSpiritBodyActive) {
      // Hides the entry only when all three hold: technique 15, select slot 17 and instant spirit
      // body active.
      return curseTechniqueId == 15 && selectTechniqueId == 17 && instantSpiritBodyActive;
   }

   /**
    * Clearing "skill" makes isSelfIdleTransfigurationSkill fail on later ticks. Zeroing "cnt1"
    * makes the next crouch start again at counter 1, which plays the start sound.
    */
   public static void release(Entity entity) {
      if (isSelfIdleTransfigurationSkill(entity)) {
         entity.getPersistentData().m_128347_("skill", 0.0D);
         entity.getPersistentData().m_128347_("cnt1", 0.0D);
         entity.getPersistentData().m_128379_("PRESS_Z", false);
         if (entity instanceof LivingEntity livingEntity) {
            livingEntity.m_21195_((MobEffect)JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
         }

      }
   }

   static boolean shouldRunSelfTransfiguration(ServerPlayer player) {
      return player != null && isSelfIdleTransfigurationSkill(player) && isMahitoPlayer(player);
   }

   /**
    * Example: no zone gives level 0, and zone amplifier 2 gives level 3. A negative amplifier is
    * clamped, so it gives 1.
    */
   static int resolveSelfHealRctLevel(boolean hasZone, int zoneAmplifier) {
      return !hasZone ? 0 : 1 + Math.max(zoneAmplifier, 0);
   }

   static boolean shouldSpendTickCost(boolean canSpend, boolean healed) {
      return canSpend && healed;
   }

   static boolean shouldSpawnActivationParticle(long tickCount) {
      return tickCount % 5L == 0L;
   }

   static boolean shouldSpawnActivationParticle(int successfulRecoveries, long tickCount) {
      return successfulRecoveries > 0 && shouldSpawnActivationParticle(tickCount);
   }

   /**
    * Example: applied with health going from 10.0 to 10.00005 does not count, while 10.0 to 10.5
    * does. A heal at full health is therefore never charged.
    */
   static boolean shouldTreatSelfHealAsApplied(boolean applied, double healthBefore, double healthAfter) {
      return applied && healthAfter > healthBefore + 1.0E-4D;
   }

   static int resolveSuccessfulRecoveryCount(boolean healthHealed, boolean brainHealed) {
      return (healthHealed ? 1 : 0) + (brainHealed ? 1 : 0);
   }

   static boolean shouldAttemptSelfRecovery(boolean crouching) {
      return !crouching;
   }

   static boolean shouldAttemptOtherRecovery(boolean crouching) {
      return crouching;
   }

   /**
    * Clamps negative stored values to 0 before stepping up by one, capped at 12. Example: -3 gives
    * 1, 5 gives 6 and 12 stays 12.
    */
   static double resolveCrouchingAnimationCounter(double currentCounter) {
      return Math.min(Math.max(currentCounter, 0.0D) + 1.0D, 12.0D);
   }

   static boolean shouldPlayCrouchingAnimationStartSound(double counter) {
      return Double.compare(counter, 1.0D) == 0;
   }

   static boolean shouldPlayCrouchingAnimationActiveFrame(double counter) {
      return Double.compare(counter, 6.0D) == 0;
   }

   /**
    * Caps the RCT amount through the soul API. A cap at or below zero returns false without
    * applying anything, so nothing is spent.
    */
   private static boolean recoverHealthWithSelfTransfiguration(ServerPlayer player) {
      double healthBefore = JjaBodyHealthApi.getEffectiveHealth(player);
      double amount = JjaSoulApi.capHealAmount(player, resolveSelfHealAmount(player), BodyHealthHealContext.mahitoSelfIdleTransfiguration());
      if (amount <= 0.0D) {
         return false;
      } else {
         boolean applied = RctEffectSupport.applyJjcHealthDelta(player, amount, BodyHealthHealContext.mahitoSelfIdleTransfiguration());
         double healthAfter = JjaBodyHealthApi.getEffectiveHealth(player);
         return shouldTreatSelfHealAsApplied(applied, healthBefore, healthAfter);
      }
   }

   /**
    * Checks each target separately. Power is re-checked before every heal, so when energy runs out
    * the remaining targets go unhealed and unpaid.
    */
   private static int recoverNearbyTargets(ServerPlayer player, JujutsucraftModVariables.PlayerVariables vars) {
      List<LivingEntity> targets = resolveNearbyRecoveryTargets(player);
      if (targets.isEmpty()) {
         return 0;
      } else {
         int successfulRecoveries = 0;

         for (LivingEntity target : targets) {
            if (shouldTargetOtherRecoveryTarget(player, target) && canSpendTickCost(player, vars) && recoverOtherTarget(player, target)) {
               spendTickCost(player, vars);
               ++successfulRecoveries;
            }
         }

         return successfulRecoveries;
      }
   }

   /**
    * The amount comes from the caster's RCT level, while the cap and the before/after health are
    * measured on the target.
    */
   private static boolean recoverOtherTarget(ServerPlayer player, LivingEntity target) {
      double healthBefore = JjaBodyHealthApi.getEffectiveHealth(target);
      double amount = JjaSoulApi.capHealAmount(target, resolveSelfHealAmount(player), BodyHealthHealContext.mahitoSelfIdleTransfiguration());
      if (amount <= 0.0D) {
         return false;
      } else {
         boolean applied = RctEffectSupport.applyJjcHealthDelta(target, amount, BodyHealthHealContext.mahitoSelfIdleTransfiguration());
         double healthAfter = JjaBodyHealthApi.getEffectiveHealth(target);
         return shouldTreatSelfHealAsApplied(applied, healthBefore, healthAfter);
      }
   }

   /**
    * Centres a box at 0.9 of the player's height, pushed along the view direction by the entity
    * width, and inflates it by 1.5 × width. Example: width 0.6 puts the centre 0.6 ahead with a
    * 0.9 half-size. The caster and dead entities are filtered out.
    */
   private static List<LivingEntity> resolveNearbyRecoveryTargets(ServerPlayer player) {
      double sizeScale = (double)player.m_20205_();
      Vec3 center = new Vec3(player.m_20185_() + player.m_20154_().f_82479_ * sizeScale, player.m_20186_() + player.m_20206_() * 0.90000000000000002D + player.m_20154_().f_82480_ * sizeScale, player.m_20189_() + player.m_20154_().f_82481_ * sizeScale);
      AABB searchArea = (new AABB(center, center)).m_82400_(sizeScale * 3.0D / 2.0D);
      return player.m_9236_().m_6443_(LivingEntity.class, searchArea, (target) -> {
         return target != player && target.m_6084_();
      });
   }

   /**
    * Uses the same zone-based level as the health heal, turned into a multiplier.
    */
   private static boolean recoverBrainDamage(ServerPlayer player) {
      return RctBrainService.applyBrainRegenerationWithoutFatigue(player, resolveSelfHealRctMultiplier(player));
   }

   /**
    * The counter is stored before any effects run, so the first crouching tick sees 1 and plays
    * the start sound. The animation attribute and animation procedure are reapplied every tick
    * while held.
    */
   private static void playCrouchingRecoveryAnimation(ServerPlayer player) {
      CompoundTag persistent = player.getPersistentData();
      double counter = resolveCrouchingAnimationCounter(persistent.m_128459_("cnt1"));
      persistent.m_128347_("cnt1", counter);
      applyIdleTransfigurationChannelEffects(player);
      Vec3 handPosition = resolveIdleTransfigurationHandPosition(player);
      spawnIdleTransfigurationChannelParticles(player, handPosition);
      setIdleTransfigurationAnimation(player);
      PlayAnimationProcedure.execute(player.m_9236_(), player);
      if (shouldPlayCrouchingAnimationStartSound(counter)) {
         playIdleTransfigurationStartSound(player, handPosition);
      }
      if (shouldPlayCrouchingAnimationActiveFrame(counter)) {
         // At frame 6 it swings the main hand and adds a one-tick ATTACKING effect.
         player.m_21011_(InteractionHand.MAIN_HAND, true);
         player.m_7292_(new MobEffectInstance((MobEffect)JujutsucraftModMobEffects.ATTACKING.get(), 1, 1, false, false));
      }
   }

   /**
    * The COOLDOWN_TICKS persistent value is truncated to int for the effect duration. The second
    * effect lasts 2 ticks, so it is refreshed on every crouching tick.
    */
   private static void applyIdleTransfigurationChannelEffects(ServerPlayer player) {
      int cooldownTicks = (int)player.getPersistentData().m_128459_("COOLDOWN_TICKS");
      player.m_7292_(new MobEffectInstance((MobEffect)JujutsucraftModMobEffects.COOLDOWN_TIME.get(), cooldownTicks, 0, false, false));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, 3, false, false));
   }

   /**
    * Adds 90° to yaw and sets the distance to 2 + width. The height starts at 0.75 of the player
    * and moves opposite to sin(pitch) × distance.
    */
   private static Vec3 resolveIdleTransfigurationHandPosition(ServerPlayer player) {
      double yaw = Math.toRadians(player.m_146908_() + 90.0F);
      double pitch = Math.toRadians(player.m_146909_());
      double distance = 2.0D + (double)player.m_20205_();
      return new Vec3(player.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * distance, player.m_20186_() + player.m_20206_() * 0.75D + Math.sin(pitch) * -1.0D * distance, player.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * distance);
   }

   private static void spawnIdleTransfigurationChannelParticles(ServerPlayer player, Vec3 handPosition) {
      if (!(player.m_9236_() instanceof ServerLevel level)) {
         return;
      }
      // Particle count and spread scale with the size procedure's result, and the count is
      // truncated to int.
      double range = ReturnEntitySizeProcedure.execute(player);
      level.m_8767_((SimpleParticleType)JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_PURPLE.get(), handPosition.f_82479_, handPosition.f_82480_, handPosition.f_82481_, (int)(1.0D * range), 0.1D * range, 0.1D * range, 0.1D * range, 0.1D);
   }

   private static void setIdleTransfigurationAnimation(ServerPlayer player) {
      if (player.m_21051_((Attribute) JujutsucraftModAttributes.ANIMATION_1.get()) != null) {
         player.m_21051_((Attribute) JujutsucraftModAttributes.ANIMATION_1.get()).m_22100_(IDLE_TRANSFIGURATION_ANIMATION_1);
      }
   }

   private static void playIdleTransfigurationStartSound(ServerPlayer player, Vec3 handPosition) {
      if (!(player.m_9236_() instanceof ServerLevel level)) {
         return;
      }
      // Looks up the sound by registry id, and a missing entry skips the sound without failing.
      SoundEvent sound = (SoundEvent)ForgeRegistries.SOUND_EVENTS.getValue(ResourceLocation.fromNamespaceAndPath("jujutsucraft", "slow_motion_end"));
      if (sound == null) {
         return;
      }
      level.m_5594_((Player)null, BlockPos.m_274561_(handPosition.f_82479_, handPosition.f_82480_, handPosition.f_82481_), sound, SoundSource.NEUTRAL, 1.0F, 1.2F);
   }

   /**
    * Compares effective power with the per-player adjusted cost. It spends nothing by itself.
    */
   private static boolean canSpendTickCost(ServerPlayer player, JujutsucraftModVariables.PlayerVariables vars) {
      double cost = JjaCurseEnergyApi.resolveAdjustedSpendCost(player, vars, TICK_CURSE_POWER_COST);
      return JjaCurseEnergyApi.resolveEffectivePower(player, 0.0D) >= cost;
   }

   private static boolean isSelfIdleTransfigurationSkill(@Nullable Entity entity) {
      // Rounding accepts a stored value such as 1516.6 as 1517.
      return entity != null && Math.round(entity.getPersistentData().m_128459_("skill")) == 1517L;
   }

   /**
    * Queues the base cost as a raw spend, then syncs the variables to the player.
    */
   private static void spendTickCost(ServerPlayer player, JujutsucraftModVariables.PlayerVariables vars) {
      JjaCurseEnergyApi.queueRawSpend(vars, TICK_CURSE_POWER_COST);
      vars.syncPlayerVariables(player);
   }

   private static void spawnActivationParticle(ServerPlayer player) {
      if (!(player.m_9236_() instanceof ServerLevel level)) {
         return;
      }
      // Applies the same 5-tick gate again, so a direct call off-interval does nothing.
      if (!shouldSpawnActivationParticle(player.f_19797_)) {
         return;
      }
      // The particle follows the player's current curse power colour, and a null type skips
      // spawning.
      SimpleParticleType particleType = CEColorService.resolveCurrentCursePowerParticle(player);
      if (particleType == null) {
         return;
      }
      // Spawns one particle at mid-height, spread over a quarter of the width and height.
      level.m_8767_(particleType, player.m_20185_(), player.m_20186_() + (double)player.m_20206_() * 0.5D, player.m_20189_(), 1, (double)player.m_20205_() * 0.25D, (double)player.m_20206_() * 0.25D, (double)player.m_20205_() * 0.25D, 0.1D);
   }

   private static void spawnOtherRecoveryActivationParticle(ServerPlayer player) {
      if (!shouldSpawnActivationParticle(player.f_19797_)) {
         return;
      }
      // Reuses the channel particle burst at the computed hand position instead of the body
      // particle.
      spawnIdleTransfigurationChannelParticles(player, resolveIdleTransfigurationHandPosition(player));
   }

   /**
    * Heals are computed as non-forced self RCT at the zone-derived level.
    */
   private static double resolveSelfHealAmount(LivingEntity entity) {
      return RctMath.getSelfRctFinalAmount(entity, resolveSelfHealRctLevel(entity), false);
   }

   private static int resolveSelfHealRctLevel(LivingEntity entity) {
      MobEffect zoneEffect = (MobEffect)JujutsucraftModMobEffects.ZONE.get();
      // Requires both the effect check and a non-null instance before reading the amplifier.
      if (zoneEffect != null && entity.m_21023_(zoneEffect) && entity.m_21124_(zoneEffect) != null) {
         int amplifier = ((MobEffectInstance)entity.m_21124_(zoneEffect)).m_19564_();
         return resolveSelfHealRctLevel(true, amplifier);
      } else {
         return resolveSelfHealRctLevel(false, 0);
      }
   }

   private static double resolveSelfHealRctMultiplier(LivingEntity entity) {
      return RctMath.getRctMultiplier(entity, resolveSelfHealRctLevel(entity), false);
   }

   /**
    * Rejects null, self and dead targets. Players qualify only as decided by the output policy for
    * registered RCT attack targets. Non-players are decided by the policy with both flags false.
    */
   static boolean shouldTargetOtherRecoveryTarget(ServerPlayer caster, LivingEntity target) {
      if (caster != null && target != null && target != caster && target.m_6084_()) {
         if (target instanceof Player) {
            return shouldTargetOtherRecoveryPlayer(JjaPlayerStateApi.hasRctAttackTarget(caster, target.m_20148_()));
         } else {
            return shouldTargetOtherRecoveryEntity();
         }
      } else {
         return false;
      }
   }

   static boolean shouldTargetOtherRecoveryPlayer(boolean registeredPlayerAttackTarget) {
      return RctOutputTargetPolicy.shouldTargetPlayer(registeredPlayerAttackTarget, false);
   }

   static boolean shouldTargetOtherRecoveryEntity() {
      return RctOutputTargetPolicy.shouldTargetEntity(false, false);
   }

   /**
    * Either technique slot matching 15 after rounding qualifies the player, and missing variables
    * do not.
    */
   private static boolean isMahitoPlayer(ServerPlayer player) {
      JujutsucraftModVariables.PlayerVariables vars = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
      return vars != null && (Math.round(vars.PlayerCurseTechnique) == 15L || Math.round(vars.PlayerCurseTechnique2) == 15L);
   }
}
