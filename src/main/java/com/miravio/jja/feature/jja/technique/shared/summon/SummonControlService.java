/*
 * Gives player-owned summons per-technique control modes and a guard routine built around a
 * protected player. When a technique starts, onTechniqueStarted stores one PendingControl per
 * owner in PENDING_CONTROLS. The tryApplyPending methods then write the activation id, control key
 * and mode onto each summon of an expected type that appears before the window closes, counting
 * down how many are still expected. tick reads the stored mode. In FOLLOW it picks guard targets
 * around the protected player, who is a live assigned ally or else the owner, and keeps the summon
 * in formation. Menu methods list control entries, controllable summons and ally players;
 * assignMode and assignAllyPlayer write choices back to player state or to summon persistent data,
 * and the remap hooks redirect coordinates, teleport commands and attack rolls.
 */
package com.miravio.jja.feature.jja.technique.shared.summon;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.targeting.JjaCombatTargetingApi;
import com.miravio.jja.feature.combat.targeting.LookTargetingService;
import com.miravio.jja.feature.jja.technique.shared.menu.SummonControlAllyEntry;
import com.miravio.jja.feature.jja.technique.shared.menu.SummonControlAllyPlayerEntry;
import com.miravio.jja.feature.jja.technique.shared.menu.SummonControlEntry;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.MergedBeastAgitoEntity;
import net.mcreator.jujutsucraft.entity.RoundDeerEntity;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

/**
 * Static-only service. The private constructor blocks instances, and all state lives in
 * PENDING_CONTROLS or in each summon's persistent data.
 */
public final class SummonControlService {
   private static final Logger LOGGER = LogUtils.getLogger();
   /**
    * Tag names used in summon persistent data. The mode is kept as an int id; the control key,
    * activation id and ally UUID are kept as strings.
    */
   private static final String KEY_SUMMON_CONTROL_MODE = "jjaSummonControlMode";
   private static final String KEY_SUMMON_CONTROL_KEY = "jjaSummonControlKey";
   private static final String KEY_SUMMON_CONTROL_ACTIVATION_ID = "jjaSummonControlActivationId";
   private static final String KEY_SUMMON_CONTROL_ALLY_PLAYER_UUID = "jjaSummonControlAllyPlayerUuid";
   /**
    * tick writes cnt_noTarget as 0 on each pass for a summon with a live owner.
    * refreshGuardTargetState records the target's m_20149_ string in TARGET_UUID and lifts
    * cnt_target to at least 40.
    */
   private static final String KEY_CNT_NO_TARGET = "cnt_noTarget";
   private static final String KEY_CNT_TARGET = "cnt_target";
   private static final String KEY_TARGET_UUID = "TARGET_UUID";
   private static final int TARGET_REFRESH_INTERVAL_TICKS = 10;
   /**
    * Each _SQR constant is its radius squared (8.0 to 64.0, 32.0 to 1024.0, 48.0 to 2304.0) and is
    * the value compared with m_20280_ results. The plain radii size the boxes passed to m_82400_,
    * so a pair must be changed together.
    */
   private static final double OWNER_GUARD_ACQUIRE_RADIUS = 8.0;
   private static final double OWNER_GUARD_ACQUIRE_RADIUS_SQR = 64.0;
   private static final double OWNER_GUARD_RETAIN_RADIUS = 32.0;
   private static final double OWNER_GUARD_RETAIN_RADIUS_SQR = 1024.0;
   private static final double OWNER_EMERGENCY_RETAIN_RADIUS = 48.0;
   private static final double OWNER_EMERGENCY_RETAIN_RADIUS_SQR = 2304.0;
   private static final double SUMMON_GUARD_RETAIN_RADIUS = 32.0;
   private static final double SUMMON_GUARD_RETAIN_RADIUS_SQR = 1024.0;
   /**
    * Squared idle radii used by maintainFollowFormation. Inside the radius the summon's navigation
    * is stopped: 64.0 for ordinary summons, 16.0 for support types, and 4.0 while the protected
    * player needs recovery.
    */
   private static final double OWNER_IDLE_RADIUS_SQR = 64.0;
   private static final double OWNER_SUPPORT_IDLE_RADIUS_SQR = 16.0;
   private static final double OWNER_SUPPORT_RECOVERY_RADIUS_SQR = 4.0;
   /**
    * Navigation speeds passed to m_5624_. Support types move at 1.45 and other summons at 1.3.
    */
   private static final double OWNER_MOVE_SPEED = 1.3;
   private static final double OWNER_SUPPORT_MOVE_SPEED = 1.45;
   /**
    * Reach and inflate values handed to LookTargetingService when picking what the protected
    * player is looking at.
    */
   private static final double OWNER_LOOK_TARGET_REACH = 48.0;
   private static final double OWNER_LOOK_TARGET_INFLATE = 1.0;
   private static final float SUPPORT_LOOK_YAW = 30.0F;
   private static final float SUPPORT_LOOK_PITCH = 30.0F;
   /**
    * Keyed by owner UUID and holding at most one activation per owner. A newer technique start
    * replaces the older entry, and entries leave the map on expiry, when their count runs out, or
    * through clearRuntimeState.
    */
   private static final Map<UUID, PendingControl> PENDING_CONTROLS = new ConcurrentHashMap<>();

   private SummonControlService() {
   }

   /**
    * Builds the control menu rows for the player's active technique. The result is empty for a
    * null player, no toggleable skill, a technique id of 0 or less, or missing addon stats. The
    * LinkedHashMap keeps catalog order, and only the first row per control key survives.
    */
   public static List<SummonControlEntry> resolveEntries(ServerPlayer player) {
      if (player != null && SummonEnhancementCatalog.hasToggleableSkillForActiveCt(player)) {
         int activeCtId = JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(player);
         if (activeCtId <= 0) {
            return List.of();
         } else if (!JjaPlayerStateApi.hasAddonStats(player)) {
            return List.of();
         } else {
            Map<String, SummonControlEntry> entriesByKey = new LinkedHashMap<>();

            for (SummonEnhancementCatalog.ResolvedSummonControlEntry resolvedEntry : SummonEnhancementCatalog.resolveControlEntries(
               player
            )) {
               addResolvedEntry(
                  entriesByKey,
                  player,
                  activeCtId,
                  resolvedEntry.controlKey(),
                  resolvedEntry.selectTechniqueId(),
                  resolvedEntry.canonicalName()
               );
            }

            // Returns an immutable copy of the values, so callers never hold a view of the map.
            return List.copyOf(entriesByKey.values());
         }
      } else {
         return List.of();
      }
   }

   /**
    * Drops rows whose key or display name is null or empty. putIfAbsent keeps the first row for a
    * duplicated key. The mode column is the id stored for this player, technique and key.
    */
   private static void addResolvedEntry(
      Map<String, SummonControlEntry> entriesByKey,
      ServerPlayer player,
      int activeCtId,
      String controlKey,
      int selectTechniqueId,
      String displayName
   ) {
      if (controlKey != null && !controlKey.isEmpty() && displayName != null && !displayName.isEmpty()) {
         entriesByKey.putIfAbsent(
            controlKey,
            new SummonControlEntry(
               controlKey,
               displayName,
               selectTechniqueId,
               JjaPlayerStateApi.getSummonControlMode(player, activeCtId, controlKey).id()
            )
         );
      }
   }

   /**
    * Succeeds only when every check passes in order: the arguments are valid, ctId is the active
    * technique, the player has addon stats, the key is among the current menu rows, and player
    * state accepts the write. Live summons are updated only after the store succeeds, so a refused
    * call leaves them as they were.
    */
   public static boolean assignMode(ServerPlayer player, int ctId, String controlKey, SummonControlMode mode) {
      if (player != null && ctId > 0 && controlKey != null && !controlKey.isEmpty() && mode != null) {
         if (JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(player) != ctId) {
            return false;
         } else if (!JjaPlayerStateApi.hasAddonStats(player)) {
            return false;
         } else if (resolveEntries(player).stream().noneMatch(entry -> entry.controlKey().equals(controlKey))) {
            return false;
         } else if (!JjaPlayerStateApi.setSummonControlMode(player, ctId, controlKey, mode)) {
            return false;
         } else {
            // Pushes the mode onto summons already in the world. Summons spawned later receive it
            // through a PendingControl.
            applyModeToOwnedSummons(player, controlKey, mode);
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Lists every player from m_11314_ other than the owner, compared by UUID, whom the owner has
    * not registered as an attack target. The list is empty when the player, f_8924_ or the
    * toggleable-skill check is missing.
    */
   public static List<SummonControlAllyPlayerEntry> resolveAllyPlayerEntries(ServerPlayer player) {
      if (player != null && player.f_8924_ != null && SummonEnhancementCatalog.hasToggleableSkillForActiveCt(player)) {
         List<SummonControlAllyPlayerEntry> entries = new ArrayList<>();

         for (ServerPlayer candidate : player.f_8924_.m_6846_().m_11314_()) {
            if (!candidate.m_20148_().equals(player.m_20148_())
               && !JjaCombatTargetingApi.hasRegisteredAttackTarget(player, candidate.m_20148_())) {
               entries.add(new SummonControlAllyPlayerEntry(candidate.m_20149_(), candidate.m_36316_().getName()));
            }
         }

         return List.copyOf(entries);
      } else {
         return List.of();
      }
   }

   /**
    * Scans every entity in every level for summons this player owns and can control, and reports
    * each one with its assigned ally. Along the way it removes ally tags that point at the owner
    * or at a registered attack target, so neither the menu nor later reads see them.
    */
   public static List<SummonControlAllyEntry> resolveAllyEntries(ServerPlayer player) {
      if (player != null && player.f_8924_ != null && SummonEnhancementCatalog.hasToggleableSkillForActiveCt(player)) {
         List<SummonControlAllyEntry> entries = new ArrayList<>();

         for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity candidate : level.m_8583_()) {
               if (candidate instanceof LivingEntity livingEntity && isOwnedControllableSummon(player, livingEntity)) {
                  String assignedPlayerUuid = livingEntity.getPersistentData().m_128461_("jjaSummonControlAllyPlayerUuid");
                  String assignedPlayerName = "";
                  UUID assignedUuid = parseUuid(assignedPlayerUuid);
                  // An ally tag naming the owner is removed, and the row shows no ally.
                  if (assignedUuid != null && assignedUuid.equals(player.m_20148_())) {
                     livingEntity.getPersistentData().m_128473_("jjaSummonControlAllyPlayerUuid");
                     assignedPlayerUuid = "";
                     assignedUuid = null;
                  }
                  // An ally who has since become a registered attack target loses the assignment
                  // in the same way.
                  if (assignedUuid != null && JjaCombatTargetingApi.hasRegisteredAttackTarget(player, assignedUuid)) {
                     livingEntity.getPersistentData().m_128473_("jjaSummonControlAllyPlayerUuid");
                     assignedPlayerUuid = "";
                     assignedUuid = null;
                  }

                  if (assignedUuid != null) {
                     // If m_11259_ finds no player for the UUID, the row keeps the stored UUID
                     // text and shows an empty name.
                     ServerPlayer assignedPlayer = player.f_8924_.m_6846_().m_11259_(assignedUuid);
                     assignedPlayerName = assignedPlayer == null ? "" : assignedPlayer.m_36316_().getName();
                  }

                  entries.add(
                     new SummonControlAllyEntry(
                        livingEntity.m_20149_(), summonDisplayName(livingEntity), assignedPlayerUuid, assignedPlayerName
                     )
                  );
               }
            }
         }

         return List.copyOf(entries);
      } else {
         return List.of();
      }
   }

   /**
    * Returns true when the tag ends in the requested state. Empty ally text, or the owner's own
    * UUID, removes the assignment and counts as success. An ally who is a registered attack target
    * removes any existing assignment and returns false. An ally UUID that does not parse, or that
    * m_11259_ cannot find, returns false and leaves the tag unchanged.
    */
   public static boolean assignAllyPlayer(ServerPlayer owner, String summonUuidText, String allyPlayerUuidText) {
      if (owner != null && owner.f_8924_ != null) {
         UUID summonUuid = parseUuid(summonUuidText);
         if (summonUuid == null) {
            return false;
         } else {
            // Looks the UUID up across all levels, then requires an owned, controllable living
            // summon before any tag is touched.
            Entity summon = findEntityByUuid(owner, summonUuid);
            if (summon instanceof LivingEntity livingSummon && isOwnedControllableSummon(owner, livingSummon)) {
               if (allyPlayerUuidText == null || allyPlayerUuidText.isEmpty()) {
                  summon.getPersistentData().m_128473_("jjaSummonControlAllyPlayerUuid");
                  return true;
               } else {
                  UUID allyUuid = parseUuid(allyPlayerUuidText);
                  ServerPlayer allyPlayer = allyUuid == null ? null : owner.f_8924_.m_6846_().m_11259_(allyUuid);
                  if (allyUuid != null && allyPlayer != null) {
                     if (allyUuid.equals(owner.m_20148_())) {
                        summon.getPersistentData().m_128473_("jjaSummonControlAllyPlayerUuid");
                        return true;
                     } else if (JjaCombatTargetingApi.hasRegisteredAttackTarget(owner, allyUuid)) {
                        summon.getPersistentData().m_128473_("jjaSummonControlAllyPlayerUuid");
                        return false;
                     } else {
                        summon.getPersistentData().m_128359_("jjaSummonControlAllyPlayerUuid", allyUuid.toString());
                        return true;
                     }
                  } else {
                     return false;
                  }
               }
            } else {
               return false;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Handles ServerPlayer only. Every early exit removes the owner's pending entry, so an
    * activation left from an earlier cast cannot stamp the summons of this one.
    */
   public static void onTechniqueStarted(Entity entity) {
      if (entity instanceof ServerPlayer player) {
         JujutsucraftModVariables.PlayerVariables playerVariables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
         if (playerVariables == null) {
            PENDING_CONTROLS.remove(player.m_20148_());
            return;
         }

         if (!JjaPlayerStateApi.hasAddonStats(player)) {
            PENDING_CONTROLS.remove(player.m_20148_());
            return;
         }

         int activeCtId = JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(player);
         // PlayerSelectCurseTechnique is a double. Rounding turns a value such as 5.9999 into 6,
         // where a plain cast would give 5.
         int selectedTechnique = (int)Math.round(playerVariables.PlayerSelectCurseTechnique);
         SummonEnhancementCatalog.ResolvedSummon resolvedSummon = SummonEnhancementCatalog.resolve(
            player, activeCtId, selectedTechnique, playerVariables.PlayerSelectCurseTechniqueName
         );
         if (resolvedSummon == null) {
            PENDING_CONTROLS.remove(player.m_20148_());
            return;
         }

         String controlKey = resolvedSummon.controlKey();
         SummonControlMode mode = JjaPlayerStateApi.getSummonControlMode(player, activeCtId, controlKey);
         // Each start gets a fresh random activation id, which lets tryApplyPending tell summons
         // already stamped by this cast from new ones. Expiry is the current game time plus the
         // window; for example, time 1000 with an 80-tick window expires at 1080.
         PENDING_CONTROLS.put(
            player.m_20148_(),
            new SummonControlService.PendingControl(
               UUID.randomUUID(),
               controlKey,
               mode,
               resolvedSummon.expectedEntityTypes(),
               resolvedSummon.expectedCount(),
               player.m_284548_().m_46467_() + resolveControlApplicationWindowTicks(resolvedSummon)
            )
         );
      }
   }

   /**
    * Ignores non-living entities, entities with m_5776_ true, and entities whose owner UUID is
    * missing or does not parse.
    */
   public static void tryApplyPending(Entity entity) {
      if (entity instanceof LivingEntity livingEntity && !entity.m_9236_().m_5776_()) {
         UUID ownerId = parseOwnerId(entity);
         if (ownerId == null) {
            return;
         }

         tryApplyPending(ownerId, livingEntity);
      }
   }

   /**
    * Acts only when m_5776_ is false and the owner resolves and passes m_6084_. The protected
    * player is the assigned ally if that ally passes m_6084_, and otherwise the owner. Only Mob
    * summons are steered. Modes other than FOLLOW only keep formation around an assigned ally,
    * while FOLLOW picks a guard target and then keeps formation.
    */
   public static void tick(LivingEntity summon) {
      if (summon != null && !summon.m_9236_().m_5776_()) {
         Player owner = JjaCombatTargetingApi.resolvePlayerOwnedSummonOwner(summon.m_9236_(), summon);
         if (owner != null && owner.m_6084_()) {
            Optional<Player> assignedAlly = resolveAssignedAllyPlayer(summon, owner).filter(LivingEntity::m_6084_);
            Player protectedPlayer = assignedAlly.orElse(owner);
            // Written as 0 for every owned summon with a live owner, in every mode, before the
            // mode is read.
            summon.getPersistentData().m_128347_("cnt_noTarget", 0.0);
            if (summon instanceof Mob mob) {
               SummonControlMode mode = readMode(summon);
               // Support types must never target the owner or the protected player, so any such
               // target is cleared before the mode is checked.
               boolean recoveryPriority = supportsOwnerRecoveryTarget(summon);
               if (recoveryPriority) {
                  clearOwnerSupportTarget(summon, owner);
                  clearOwnerSupportTarget(summon, protectedPlayer);
               }

               // Outside FOLLOW the summon keeps its current target. Only when an ally is assigned
               // does this steer it toward the ally, still facing that target.
               if (mode != SummonControlMode.FOLLOW) {
                  if (assignedAlly.isPresent()) {
                     clearOwnerSupportTarget(summon, owner);
                     clearOwnerSupportTarget(summon, protectedPlayer);
                     maintainFollowFormation(mob, protectedPlayer, mob.m_5448_(), false);
                  }

                  return;
               }

               // In FOLLOW a RoundDeerEntity drops any target on each pass and only stays with the
               // protected player.
               if (alwaysFollowOwner(summon)) {
                  JjaJujutsucraftRuntimeApi.jjaClearMobTarget(mob);
                  maintainFollowFormation(mob, protectedPlayer, null, false);
                  return;
               }

               // A target the protected player is looking at is set at once. It still has to
               // survive the retention checks below in the same pass.
               LivingEntity lookedAtTarget = resolveOwnerLookTarget(summon, protectedPlayer);
               if (lookedAtTarget != null) {
                  setGuardTarget(mob, lookedAtTarget);
               }

               // Recovery applies only to support types, and only while the protected player's
               // m_21223_ is more than 0.1 below m_21233_.
               boolean ownerNeedsRecovery = recoveryPriority && needsOwnerRecovery(protectedPlayer);
               LivingEntity currentTarget = mob.m_5448_();
               // The extra comparison with owner matters when the protected player is an ally,
               // because shouldClearGuardTarget rejects only the protected player and so would not
               // catch the owner.
               if (shouldClearGuardTarget(currentTarget, protectedPlayer, summon) || currentTarget == owner) {
                  JjaJujutsucraftRuntimeApi.jjaClearMobTarget(mob);
                  currentTarget = null;
               }

               // During recovery the current target is kept only if it is a critical threat to the
               // protected player; threats to the summon are not counted here.
               if (currentTarget != null && ownerNeedsRecovery && !isCriticalThreatTarget(currentTarget, protectedPlayer, summon, false)) {
                  JjaJujutsucraftRuntimeApi.jjaClearMobTarget(mob);
                  currentTarget = null;
               }

               // Two comparisons are made. The look target first competes with the current target,
               // and the winner then competes with the best priority threat. Threats to the summon
               // itself join only when no recovery is needed.
               LivingEntity desiredTarget = pickBetterGuardTarget(summon, protectedPlayer, currentTarget, lookedAtTarget);
               desiredTarget = pickBetterGuardTarget(
                  summon, protectedPlayer, desiredTarget, resolvePriorityThreatTarget(summon, protectedPlayer, !ownerNeedsRecovery)
               );
               // The wider area scan runs only when f_19797_ is a multiple of 10, for example 0,
               // 10 or 20, and never during recovery.
               if (desiredTarget == null && summon.f_19797_ % 10 == 0 && !ownerNeedsRecovery) {
                  desiredTarget = findGuardTarget(summon, protectedPlayer);
               }

               if (desiredTarget != null) {
                  // A changed target goes through setGuardTarget. Keeping the same target only
                  // refreshes the stored tags, so m_6710_ is not called again.
                  if (desiredTarget != currentTarget) {
                     setGuardTarget(mob, desiredTarget);
                  } else {
                     refreshGuardTargetState(mob, desiredTarget);
                  }
               }

               // Reads m_5448_ again so that facing uses the target as it now stands after clears
               // and sets.
               maintainFollowFormation(mob, protectedPlayer, mob.m_5448_(), ownerNeedsRecovery);
            }

            return;
         }
      }
   }

   /**
    * Resolves the owner first, then delegates. A null summon gives an empty result.
    */
   public static Optional<Player> resolveAssignedAllyPlayer(Entity summon) {
      Player owner = summon == null ? null : JjaCombatTargetingApi.resolvePlayerOwnedSummonOwner(summon.m_9236_(), summon);
      return resolveAssignedAllyPlayer(summon, owner);
   }

   /**
    * Gives the assigned ally if present and passing m_6084_, and otherwise trueOwner. Returns null
    * only when trueOwner is null.
    */
   public static Player resolveProtectedPlayer(@Nullable Entity summon, @Nullable Player trueOwner) {
      if (trueOwner == null) {
         return null;
      } else {
         return resolveAssignedAllyPlayer(summon, trueOwner).filter(LivingEntity::m_6084_).orElse(trueOwner);
      }
   }

   /**
    * Parses the ally tag, and as a side effect removes it when it names trueOwner or a player that
    * trueOwner has registered as an attack target. A null trueOwner skips both checks. The result
    * is empty if m_11259_ finds no player.
    */
   public static Optional<Player> resolveAssignedAllyPlayer(@Nullable Entity summon, @Nullable Player trueOwner) {
      if (summon != null && summon.m_9236_() instanceof ServerLevel serverLevel) {
         UUID allyUuid = parseUuid(summon.getPersistentData().m_128461_("jjaSummonControlAllyPlayerUuid"));
         if (allyUuid == null) {
            return Optional.empty();
         } else if (serverLevel.m_7654_() == null) {
            return Optional.empty();
         } else {
            if (trueOwner != null && allyUuid.equals(trueOwner.m_20148_())) {
               summon.getPersistentData().m_128473_("jjaSummonControlAllyPlayerUuid");
               return Optional.empty();
            }

            if (trueOwner != null && JjaCombatTargetingApi.hasRegisteredAttackTarget(trueOwner, allyUuid)) {
               summon.getPersistentData().m_128473_("jjaSummonControlAllyPlayerUuid");
               return Optional.empty();
            }

            return Optional.ofNullable(serverLevel.m_7654_().m_6846_().m_11259_(allyUuid));
         }
      } else {
         return Optional.empty();
      }
   }

   /**
    * Only compares the tag with candidate's UUID. There is no owner check and no cleanup, so a tag
    * that resolveAssignedAllyPlayer would remove still counts here.
    */
   public static boolean isAssignedAlly(Entity summon, Entity candidate) {
      if (summon == null || candidate == null) {
         return false;
      }
      UUID allyUuid = parseUuid(summon.getPersistentData().m_128461_("jjaSummonControlAllyPlayerUuid"));
      return allyUuid != null && allyUuid.equals(candidate.m_20148_());
   }

   /**
    * True when the tag holds a parsable UUID that differs from owner's. A missing or unparsable
    * tag gives false.
    */
   public static boolean isAssignedToOtherPlayer(Entity owner, Entity summon) {
      if (owner == null || summon == null) {
         return false;
      }
      UUID allyUuid = parseUuid(summon.getPersistentData().m_128461_("jjaSummonControlAllyPlayerUuid"));
      return allyUuid != null && !allyUuid.equals(owner.m_20148_());
   }

   /**
    * Passes original through, with one exception: when original is true, the summon is in FOLLOW,
    * and its owner resolves and passes m_6084_, the result is false.
    */
   public static boolean shouldPreventIdleDespawn(boolean original, @Nullable Entity entity) {
      if (original && entity != null && readMode(entity) == SummonControlMode.FOLLOW) {
         Player owner = JjaCombatTargetingApi.resolvePlayerOwnedSummonOwner(entity.m_9236_(), entity);
         if (owner != null && owner.m_6084_()) {
            return false;
         }

         return original;
      }
      return original;
   }

   public static String remapFollowTeleportInstruction(@Nullable Entity summon, @Nullable String command) {
      if (summon != null && command != null) {
         Optional<Player> assignedAlly = resolveAssignedFollowTarget(summon);
         if (assignedAlly.isEmpty()) {
            return command;
         }
         Player followTarget = assignedAlly.get();
         return "spreadplayers "
            + followTarget.m_20185_()
            + " "
            + followTarget.m_20189_()
            + " 4 8 false @s";
      }
      return command;
   }

   /**
    * Replaces original only when coordinateOwner's m_20149_ equals the summon's stored owner UUID
    * and a live ally is assigned. The Y and Z variants below follow the same rule.
    */
   public static double resolveAssignedFollowTargetX(@Nullable Entity summon, @Nullable Entity coordinateOwner, double original) {
      return resolveAssignedFollowTargetForOwnerCoordinate(summon, coordinateOwner).map(Entity::m_20185_).orElse(original);
   }

   public static double resolveAssignedFollowTargetY(@Nullable Entity summon, @Nullable Entity coordinateOwner, double original) {
      return resolveAssignedFollowTargetForOwnerCoordinate(summon, coordinateOwner).map(Entity::m_20186_).orElse(original);
   }

   public static double resolveAssignedFollowTargetZ(@Nullable Entity summon, @Nullable Entity coordinateOwner, double original) {
      return resolveAssignedFollowTargetForOwnerCoordinate(summon, coordinateOwner).map(Entity::m_20189_).orElse(original);
   }

   /**
    * The map is keyed by owner UUID, so this has an effect only when the entity is an owner with a
    * pending activation.
    */
   public static void clearRuntimeState(Entity entity) {
      if (entity != null) {
         PENDING_CONTROLS.remove(entity.m_20148_());
      }
   }

   /**
    * True only in FOLLOW, and only when a player owner resolves.
    */
   public static boolean shouldUseRangedOnlyFollowAttacks(@Nullable Entity summon) {
      if (summon != null && readMode(summon) == SummonControlMode.FOLLOW) {
         return JjaCombatTargetingApi.resolvePlayerOwnedSummonOwner(summon.m_9236_(), summon) != null;
      }
      return false;
   }

   /**
    * In FOLLOW with a resolvable owner, rolls above 3 fold back into 1 to 3. For example, 4 gives
    * 1 + floorMod(3, 3) = 1, 5 gives 2 and 6 gives 3. Rolls of 3 or below, and all rolls outside
    * FOLLOW, are unchanged.
    */
   public static int remapFollowAttackRoll(@Nullable Entity summon, int originalRoll) {
      return shouldUseRangedOnlyFollowAttacks(summon) && originalRoll > 3 ? 1 + Math.floorMod(originalRoll - 1, 3) : originalRoll;
   }

   /**
    * Sets how many ticks a pending activation accepts summons. The first listed group gets 80, the
    * second group 40, and any other skill id 120.
    */
   private static long resolveControlApplicationWindowTicks(SummonEnhancementCatalog.ResolvedSummon resolvedSummon) {
      long windowTicks;
      switch (resolvedSummon.skillId()) {
         case 806:
         case 807:
         case 809:
         case 810:
         case 3305:
         case 3307:
         case 3505:
         case 4305:
         case 4306:
            windowTicks = 80L;
            break;
         case 3705:
         case 3706:
            windowTicks = 40L;
            break;
         default:
            windowTicks = 120L;
      }

      return windowTicks;
   }

   /**
    * Stamps the pending activation onto a summon of an expected type and counts it down. A summon
    * already carrying this activation id is skipped, so one summon cannot use up two counts. For
    * example, with remainingCount 2 the first stamp stores 1 and the second stamp removes the
    * entry.
    */
   private static void tryApplyPending(UUID ownerId, LivingEntity summon) {
      SummonControlService.PendingControl pendingControl = PENDING_CONTROLS.get(ownerId);
      if (pendingControl != null) {
         long gameTime = summon.m_9236_().m_46467_();
         // The expiry test is strict, so a summon seen at exactly expiresAtGameTime is still
         // stamped. Expired entries are removed only when some summon of this owner is checked.
         if (pendingControl.expiresAtGameTime() < gameTime) {
            PENDING_CONTROLS.remove(ownerId);
         } else {
            boolean expectedEntityType = pendingControl.expectedEntityTypes().contains(summon.m_6095_());
            boolean alreadyApplied = pendingControl.activationId().toString().equals(summon.getPersistentData().m_128461_("jjaSummonControlActivationId"));
            if (expectedEntityType && !alreadyApplied) {
               summon.getPersistentData().m_128359_("jjaSummonControlActivationId", pendingControl.activationId().toString());
               summon.getPersistentData().m_128359_("jjaSummonControlKey", pendingControl.controlKey());
               summon.getPersistentData().m_128405_("jjaSummonControlMode", pendingControl.mode().id());
               if (pendingControl.remainingCount() <= 1) {
                  PENDING_CONTROLS.remove(ownerId);
               } else {
                  // The record is immutable, so the lower count is stored as a new record with the
                  // same activation id and expiry.
                  PENDING_CONTROLS.put(
                     ownerId,
                     new SummonControlService.PendingControl(
                        pendingControl.activationId(),
                        pendingControl.controlKey(),
                        pendingControl.mode(),
                        pendingControl.expectedEntityTypes(),
                        pendingControl.remainingCount() - 1,
                        pendingControl.expiresAtGameTime()
                     )
                  );
               }
            }
         }
      }
   }

   /**
    * Walks every entity in all levels, matching on the owner UUID string and the stored control
    * key. Switching to NORMAL also drops a target that points at the owner.
    */
   private static void applyModeToOwnedSummons(ServerPlayer player, String controlKey, SummonControlMode mode) {
      if (player != null && controlKey != null && !controlKey.isEmpty() && mode != null) {
         for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity candidate : level.m_8583_()) {
               if (candidate instanceof LivingEntity livingEntity
                  && player.m_20149_().equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(candidate))
                  && controlKey.equals(candidate.getPersistentData().m_128461_("jjaSummonControlKey"))) {
                  candidate.getPersistentData().m_128405_("jjaSummonControlMode", mode.id());
                  if (mode == SummonControlMode.NORMAL) {
                     clearOwnerSupportTarget(livingEntity, player);
                  }
               }
            }
         }
      }
   }

   /**
    * Requires coordinateOwner to be the summon's recorded owner. An empty stored owner UUID never
    * matches. When coordinateOwner is not a Player, the owner-based tag cleanup in
    * resolveAssignedAllyPlayer is skipped.
    */
   private static Optional<Player> resolveAssignedFollowTargetForOwnerCoordinate(@Nullable Entity summon, @Nullable Entity coordinateOwner) {
      if (summon == null || coordinateOwner == null) {
         return Optional.empty();
      }
      String ownerUuid = JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(summon);
      if (ownerUuid.isEmpty() || !ownerUuid.equals(coordinateOwner.m_20149_())) {
         return Optional.empty();
      }
      return resolveAssignedAllyPlayer(summon, coordinateOwner instanceof Player player ? player : null).filter(LivingEntity::m_6084_);
   }

   /**
    * Uses the direct owner from the runtime API. If that owner is not a Player, the ally is
    * resolved without the owner checks.
    */
   private static Optional<Player> resolveAssignedFollowTarget(Entity summon) {
      Entity directOwner = JjaJujutsucraftRuntimeApi.jjaResolveDirectOwner(summon.m_9236_(), summon);
      return resolveAssignedAllyPlayer(summon, directOwner instanceof Player player ? player : null).filter(LivingEntity::m_6084_);
   }

   /**
    * Clears the target when owner is the mob's live target, or when TARGET_UUID holds owner's
    * m_20149_ string. Nothing happens for a non-Mob summon or a null owner.
    */
   private static void clearOwnerSupportTarget(LivingEntity summon, Player owner) {
      if (summon instanceof Mob mob && owner != null) {
         String ownerUuid = owner.m_20149_();
         if (mob.m_5448_() == owner || ownerUuid.equals(summon.getPersistentData().m_128461_("TARGET_UUID"))) {
            JjaJujutsucraftRuntimeApi.jjaClearMobTarget(mob);
         }
      }
   }

   /**
    * Paths toward the protected player when the squared distance exceeds the idle radius, and
    * otherwise stops navigation. For example, a support summon at squared distance 20 moves at
    * 1.45 because 20 > 16, while an ordinary summon at 20 stops because 20 <= 64. Facing goes to
    * the player during recovery, otherwise to a target that passes m_6084_, and otherwise to the
    * player.
    */
   private static void maintainFollowFormation(Mob summon, Player owner, @Nullable LivingEntity currentTarget, boolean ownerNeedsRecovery) {
      boolean supportSummon = supportsOwnerRecoveryTarget(summon);
      double idleRadiusSqr = ownerNeedsRecovery
         ? OWNER_SUPPORT_RECOVERY_RADIUS_SQR
         : (supportSummon ? OWNER_SUPPORT_IDLE_RADIUS_SQR : OWNER_IDLE_RADIUS_SQR);
      double moveSpeed = supportSummon ? OWNER_SUPPORT_MOVE_SPEED : OWNER_MOVE_SPEED;
      if (summon.m_20280_(owner) > idleRadiusSqr) {
         summon.m_21573_().m_5624_(owner, moveSpeed);
      } else {
         summon.m_21573_().m_26573_();
      }

      if (ownerNeedsRecovery) {
         summon.m_21563_().m_24960_(owner, 30.0F, 30.0F);
      } else if (currentTarget != null && currentTarget.m_6084_()) {
         summon.m_21563_().m_24960_(currentTarget, 30.0F, 30.0F);
      } else {
         summon.m_21563_().m_24960_(owner, 30.0F, 30.0F);
      }
   }

   /**
    * A null target, or one failing m_6084_, counts as clearable, and so does the owner or a target
    * that is not a valid candidate. A target is kept unless it is beyond the radius from both the
    * owner and the summon. That radius is 48 from the owner for immediate threats and 32
    * otherwise, and 32 from the summon in both cases. For example, a threat 40 blocks from the
    * owner (1600) is kept.
    */
   private static boolean shouldClearGuardTarget(@Nullable LivingEntity target, Player owner, LivingEntity summon) {
      if (target != null && target.m_6084_()) {
         if (target == owner) {
            return true;
         } else if (!isGuardTargetCandidate(summon, owner, target)) {
            return true;
         } else if (isImmediateThreatTarget(target, owner, summon, true)) {
            return target.m_20280_(owner) > OWNER_EMERGENCY_RETAIN_RADIUS_SQR && target.m_20280_(summon) > SUMMON_GUARD_RETAIN_RADIUS_SQR;
         } else {
            return target.m_20280_(owner) > OWNER_GUARD_RETAIN_RADIUS_SQR && target.m_20280_(summon) > SUMMON_GUARD_RETAIN_RADIUS_SQR;
         }
      } else {
         return true;
      }
   }

   /**
    * Seeds the search with the owner's m_21188_ and m_21214_, adds the summon's own when
    * requested, then adds every entity passing m_6084_ within 32 of the owner that is an immediate
    * threat. The lowest score wins.
    */
   @Nullable
   private static LivingEntity resolvePriorityThreatTarget(LivingEntity summon, Player owner, boolean includeSummonThreats) {
      LivingEntity bestTarget = null;
      bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, owner.m_21188_());
      bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, owner.m_21214_());
      if (includeSummonThreats) {
         bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, summon.m_21188_());
         bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, summon.m_21214_());
      }

      for (LivingEntity candidate : owner.m_9236_().m_6443_(LivingEntity.class, owner.m_20191_().m_82400_(OWNER_GUARD_RETAIN_RADIUS), LivingEntity::m_6084_)) {
         if (isImmediateThreatTarget(candidate, owner, summon, includeSummonThreats)) {
            bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, candidate);
         }
      }

      return bestTarget;
   }

   /**
    * Considers any valid candidate within 8 of the owner, not only threats, and keeps the lowest
    * score.
    */
   @Nullable
   private static LivingEntity findGuardTarget(LivingEntity summon, Player owner) {
      LivingEntity bestTarget = null;

      for (LivingEntity candidate : owner.m_9236_().m_6443_(LivingEntity.class, owner.m_20191_().m_82400_(OWNER_GUARD_ACQUIRE_RADIUS), LivingEntity::m_6084_)) {
         bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, candidate);
      }

      return bestTarget;
   }

   /**
    * An invalid candidate leaves currentBest unchanged. A tie also keeps currentBest, because the
    * comparison is strict.
    */
   @Nullable
   private static LivingEntity pickBetterGuardTarget(
      LivingEntity summon, Player owner, @Nullable LivingEntity currentBest, @Nullable LivingEntity candidate
   ) {
      if (!isGuardTargetCandidate(summon, owner, candidate)) {
         return currentBest;
      } else if (currentBest == null) {
         return candidate;
      } else {
         return guardTargetPriority(summon, owner, candidate) < guardTargetPriority(summon, owner, currentBest) ? candidate : currentBest;
      }
   }

   /**
    * Lower is better. The score starts from the squared distance to the owner and subtracts
    * bonuses that stack. For example, a mob 10 blocks from the owner (100) that is the owner's
    * m_21188_ (-800), targets the owner (-650) and is within 8 of the summon (-100) scores -1450.
    * An unrelated mob 2 blocks away scores 4 - 100 = -96, so the first mob wins.
    */
   private static double guardTargetPriority(LivingEntity summon, Player owner, LivingEntity candidate) {
      double priority = candidate.m_20280_(owner);
      if (candidate == owner.m_21188_()) {
         priority -= 800.0;
      }

      if (candidate == summon.m_21188_()) {
         priority -= 700.0;
      }

      if (candidate == owner.m_21214_()) {
         priority -= 500.0;
      }

      if (candidate == summon.m_21214_()) {
         priority -= 450.0;
      }

      if (targetsProtectedEntity(candidate, owner) || targetsProtectedEntity(candidate, summon)) {
         priority -= 650.0;
      }

      if (candidate.m_20280_(summon) <= OWNER_GUARD_ACQUIRE_RADIUS_SQR) {
         priority -= 100.0;
      }

      return priority;
   }

   /**
    * The candidate must first be a valid guard target. Owner relations always count; summon
    * relations count only when includeSummonThreats is true.
    */
   private static boolean isImmediateThreatTarget(LivingEntity candidate, Player owner, LivingEntity summon, boolean includeSummonThreats) {
      if (!isGuardTargetCandidate(summon, owner, candidate)) {
         return false;
      } else {
         return isOwnerThreatTarget(candidate, owner) ? true : includeSummonThreats && isSummonThreatTarget(candidate, summon);
      }
   }

   /**
    * Narrower than an immediate threat: only the m_21188_ relation and actively targeting count,
    * and m_21214_ is ignored.
    */
   private static boolean isCriticalThreatTarget(LivingEntity candidate, Player owner, LivingEntity summon, boolean includeSummonThreats) {
      if (!isGuardTargetCandidate(summon, owner, candidate)) {
         return false;
      } else {
         return candidate == owner.m_21188_()
            || targetsProtectedEntity(candidate, owner)
            || includeSummonThreats && (candidate == summon.m_21188_() || targetsProtectedEntity(candidate, summon));
      }
   }

   private static boolean isOwnerThreatTarget(LivingEntity candidate, Player owner) {
      return candidate == owner.m_21188_() || candidate == owner.m_21214_() || targetsProtectedEntity(candidate, owner);
   }

   private static boolean isSummonThreatTarget(LivingEntity candidate, LivingEntity summon) {
      return candidate == summon.m_21188_() || candidate == summon.m_21214_() || targetsProtectedEntity(candidate, summon);
   }

   /**
    * Only a Mob candidate has a target to compare, and the comparison is by identity. Players and
    * other non-Mob entities never count.
    */
   private static boolean targetsProtectedEntity(LivingEntity candidate, LivingEntity protectedEntity) {
      if (candidate instanceof Mob candidateMob) {
         LivingEntity candidateTarget = candidateMob.m_5448_();
         return candidateTarget == protectedEntity;
      } else {
         return false;
      }
   }

   /**
    * Rejects null, the summon, the owner, and any entity whose m_213877_ is true. A player
    * candidate must pass neither m_7500_ nor m_5833_ and must be a registered attack target of the
    * owner. Any candidate must also pass affinity twice: against the owner, then with the summon
    * as attacker.
    */
   private static boolean isGuardTargetCandidate(LivingEntity summon, Player owner, @Nullable LivingEntity candidate) {
      if (candidate != null && candidate != summon && candidate != owner && !candidate.m_213877_()) {
         if (candidate instanceof Player playerCandidate) {
            if (playerCandidate.m_7500_() || playerCandidate.m_5833_()) {
               return false;
            }
            if (!JjaCombatTargetingApi.hasRegisteredAttackTarget(owner, playerCandidate.m_20148_())) {
               return false;
            }
         }

         return !JjaCombatTargetingApi.canAttackByAffinity(summon.m_9236_(), candidate, owner)
            ? false
            : JjaCombatTargetingApi.canAttackByAffinity(summon.m_9236_(), summon, candidate);
      } else {
         return false;
      }
   }

   /**
    * Asks LookTargetingService for the entity the protected player is looking at, with reach 48
    * and inflate 1.0. The filter accepts only living entities that pass EntitySelector.f_20406_,
    * m_6084_ and the guard-candidate check. Returns null when nothing living is hit.
    */
   @Nullable
   private static LivingEntity resolveOwnerLookTarget(LivingEntity summon, Player owner) {
      LookTargetingService.LookTarget target = LookTargetingService.resolveLookTarget(
         owner.m_9236_(), owner, OWNER_LOOK_TARGET_REACH, OWNER_LOOK_TARGET_INFLATE, candidate -> {
         if (candidate instanceof LivingEntity livingEntity) {
            if (EntitySelector.f_20406_.test(livingEntity) && livingEntity.m_6084_() && isGuardTargetCandidate(summon, owner, livingEntity)) {
               return true;
            }
         }
         return false;
      }, false
      );
      return target.entityHit() != null && target.entityHit().entity() instanceof LivingEntity livingEntity ? livingEntity : null;
   }

   /**
    * Writes the tracking tags first, then sets the mob's target through m_6710_.
    */
   private static void setGuardTarget(Mob mob, LivingEntity target) {
      refreshGuardTargetState(mob, target);
      mob.m_6710_(target);
   }

   /**
    * cnt_target is raised to at least 40 but never lowered: 55 stays 55 and 12 becomes 40.
    */
   private static void refreshGuardTargetState(Mob mob, LivingEntity target) {
      mob.getPersistentData().m_128359_("TARGET_UUID", target.m_20149_());
      mob.getPersistentData().m_128347_("cnt_target", Math.max(mob.getPersistentData().m_128459_("cnt_target"), 40.0));
   }

   /**
    * The 0.1 margin stops a tiny float gap from counting. For example, 19.95 of 20 gives 20.05 <
    * 20, which is false.
    */
   private static boolean needsOwnerRecovery(Player owner) {
      return owner.m_21223_() + 0.1F < owner.m_21233_();
   }

   /**
    * These two types are the support summons that use recovery rules, tighter idle radii and the
    * faster speed.
    */
   private static boolean supportsOwnerRecoveryTarget(Entity summon) {
      return summon instanceof RoundDeerEntity || summon instanceof MergedBeastAgitoEntity;
   }

   /**
    * The one support type that in FOLLOW never keeps a target.
    */
   private static boolean alwaysFollowOwner(Entity summon) {
      return summon instanceof RoundDeerEntity;
   }

   /**
    * A null summon reads as NORMAL. Otherwise the stored int id is passed through
    * SummonControlMode.fromId.
    */
   private static SummonControlMode readMode(@Nullable Entity summon) {
      return summon == null
         ? SummonControlMode.NORMAL
         : SummonControlMode.fromId(summon.getPersistentData().m_128451_("jjaSummonControlMode"));
   }

   /**
    * The owner UUID string must match, the summon must carry a control key or the CursedSpirit
    * flag, and the owner lookup through JjaCombatTargetingApi must return this same player
    * instance.
    */
   private static boolean isOwnedControllableSummon(ServerPlayer owner, LivingEntity summon) {
      if (owner != null && summon != null && !summon.m_213877_()) {
         if (!owner.m_20149_().equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(summon))) {
            return false;
         } else {
            return !summon.getPersistentData().m_128461_("jjaSummonControlKey").isEmpty()
                     || summon.getPersistentData().m_128471_("CursedSpirit")
               ? JjaCombatTargetingApi.resolvePlayerOwnedSummonOwner(summon.m_9236_(), summon) == owner
               : false;
         }
      } else {
         return false;
      }
   }

   /**
    * Appends the first eight characters of m_20149_, so summons with the same name get different
    * menu labels.
    */
   private static String summonDisplayName(LivingEntity summon) {
      String name = summon.m_5446_().getString();
      String shortUuid = summon.m_20149_();
      if (shortUuid.length() > 8) {
         shortUuid = shortUuid.substring(0, 8);
      }

      return name + " #" + shortUuid;
   }

   /**
    * Returns the first match in the order levels are iterated, or null if no level holds the UUID.
    */
   @Nullable
   private static Entity findEntityByUuid(ServerPlayer player, UUID uuid) {
      for (ServerLevel level : player.f_8924_.m_129785_()) {
         Entity entity = level.m_8791_(uuid);
         if (entity != null) {
            return entity;
         }
      }

      return null;
   }

   /**
    * Returns null for null, empty or malformed text, without logging.
    */
   @Nullable
   private static UUID parseUuid(String rawUuid) {
      if (rawUuid != null && !rawUuid.isEmpty()) {
         try {
            return UUID.fromString(rawUuid);
         } catch (IllegalArgumentException exception) {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Unlike parseUuid, a malformed owner UUID is logged as a warning before returning null.
    */
   @Nullable
   private static UUID parseOwnerId(Entity entity) {
      String rawOwnerId = JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(entity);
      if (rawOwnerId != null && !rawOwnerId.isEmpty()) {
         try {
            return UUID.fromString(rawOwnerId);
         } catch (IllegalArgumentException exception) {
            LOGGER.warn("Invalid summon owner UUID '{}' on entity {}.", rawOwnerId, entity, exception);
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * One in-flight activation. remainingCount is how many more summons may still be stamped, and
    * expiresAtGameTime is the last game time at which a summon is accepted.
    */
   private record PendingControl(
      UUID activationId, String controlKey, SummonControlMode mode, Set<EntityType<?>> expectedEntityTypes, int remainingCount, long expiresAtGameTime
   ) {
   }
}
