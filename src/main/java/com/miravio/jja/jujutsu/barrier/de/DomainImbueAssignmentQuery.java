/*
 * Answers read-only questions about a player's domain imbue assignments by scanning the list from
 * DomainImbueSessionRegistry.collectRuntimeAssignments and comparing each assignment's mode id
 * with a minimum mode's id. A higher id satisfies any lower minimum. Every lookup returns null,
 * false or an empty list when progression state is unavailable or an argument fails its checks;
 * none throws. The session variants first require the session id to match the active session and
 * the key to be active, then rescan for the candidate. The native-domain gates call ensureActive
 * before reading activeId, so the blank check sees the registry's current session.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class DomainImbueAssignmentQuery {
   private DomainImbueAssignmentQuery() {}

   /**
    * Returns the first assignment in registry order whose mode id reaches the minimum. For
    * example, with a minimum id of 1 and assignments with ids 0 and then 2, the second
    * assignment's candidate is returned.
    */
   public static DomainImbueCandidate find(ServerPlayer player, DomainImbueMode minimumMode) {
      if (ProgressionStateRepository.isAvailable(player) && minimumMode != null) {
         for (DomainImbueAssignment assignment : DomainImbueSessionRegistry.collectRuntimeAssignments(player)) {
            if (assignment.mode().id() >= minimumMode.id()) {
               return assignment.candidate();
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public static List<DomainImbueCandidate> findAll(ServerPlayer player, DomainImbueMode minimumMode) {
      if (ProgressionStateRepository.isAvailable(player) && minimumMode != null) {
         List<DomainImbueCandidate> candidates = new ArrayList<>();

         for (DomainImbueAssignment assignment : DomainImbueSessionRegistry.collectRuntimeAssignments(player)) {
            if (assignment.mode().id() >= minimumMode.id()) {
               candidates.add(assignment.candidate());
            }
         }

         // An unmodifiable copy keeps callers from changing the result, and no match gives an
         // empty list rather than null.
         return List.copyOf(candidates);
      } else {
         return List.of();
      }
   }

   /**
    * Skill ids of zero or below are rejected before the registry is read.
    */
   public static DomainImbueCandidate findSkill(ServerPlayer player, int skillId, DomainImbueMode minimumMode) {
      if (skillId > 0 && minimumMode != null && ProgressionStateRepository.isAvailable(player)) {
         for (DomainImbueAssignment assignment : DomainImbueSessionRegistry.collectRuntimeAssignments(player)) {
            // The first assignment with this skill decides the result. If its mode is below the
            // minimum, null is returned even when a later assignment with the same skill would
            // qualify.
            if (assignment.candidate().skillId() == skillId) {
               return assignment.mode().id() >= minimumMode.id() ? assignment.candidate() : null;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public static DomainImbueCandidate findSessionAssignment(
      ServerPlayer player, String assignmentKey, String sessionId, DomainImbueMode minimumMode
   ) {
      // validSessionAssignment has already confirmed that the key is active at the minimum mode,
      // so the loop only fetches the matching candidate.
      if (!validSessionAssignment(player, assignmentKey, sessionId, minimumMode)) {
         return null;
      } else {
         for (DomainImbueAssignment assignment : DomainImbueSessionRegistry.collectRuntimeAssignments(player)) {
            DomainImbueCandidate candidate = assignment.candidate();
            if (assignment.mode().id() >= minimumMode.id() && candidate.assignmentKey().equals(assignmentKey)) {
               return candidate;
            }
         }

         return null;
      }
   }

   public static DomainImbueCandidate findSessionSkill(
      ServerPlayer player, int skillId, String assignmentKey, String sessionId, DomainImbueMode minimumMode
   ) {
      // The conditions are the same as findSessionAssignment, plus a positive skill id that must
      // also match the candidate.
      if (skillId > 0 && validSessionAssignment(player, assignmentKey, sessionId, minimumMode)) {
         for (DomainImbueAssignment assignment : DomainImbueSessionRegistry.collectRuntimeAssignments(player)) {
            DomainImbueCandidate candidate = assignment.candidate();
            if (assignment.mode().id() >= minimumMode.id()
               && candidate.skillId() == skillId
               && candidate.assignmentKey().equals(assignmentKey)) {
               return candidate;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public static boolean isSkillAssigned(ServerPlayer player, int skillId, DomainImbueMode minimumMode) {
      return findSkill(player, skillId, minimumMode) != null;
   }

   public static boolean isAssignmentActive(ServerPlayer player, String assignmentKey, DomainImbueMode minimumMode) {
      // Null or empty keys are rejected, but a key of only spaces is still looked up.
      if (player != null && assignmentKey != null && !assignmentKey.isEmpty() && minimumMode != null) {
         if (!ProgressionStateRepository.isAvailable(player)) {
            return false;
         } else {
            for (DomainImbueAssignment assignment : DomainImbueSessionRegistry.collectRuntimeAssignments(player)) {
               // The first assignment whose key is equal decides the result, so a later duplicate
               // key is never consulted.
               if (assignment.candidate().assignmentKey().equals(assignmentKey)) {
                  return assignment.mode().id() >= minimumMode.id();
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * True when any assignment has a mode other than DISABLED, whatever its level.
    */
   public static boolean hasAny(ServerPlayer player) {
      if (!ProgressionStateRepository.isAvailable(player)) {
         return false;
      } else {
         return DomainImbueSessionRegistry.collectRuntimeAssignments(player)
            .stream()
            .anyMatch(assignment -> assignment.mode() != DomainImbueMode.DISABLED);
      }
   }

   /**
    * All of these must hold: the curse technique id is one of the three listed, the domain has
    * sure hit, the active session id is not blank, and that technique's native assignment key is
    * active at SURE_KILL.
    */
   public static boolean shouldForceNativeSummonEnhancement(ServerPlayer player, int curseTechniqueId) {
      DomainImbueSessionRegistry.ensureActive(player);
      return player != null
         && (curseTechniqueId == 18 || curseTechniqueId == 33 || curseTechniqueId == 37)
         && DomainStateView.of(player).hasSureHit()
         && !DomainImbueSessionRegistry.activeId(player).isBlank()
         && isAssignmentActive(player, DomainImbueCatalog.nativeAssignmentKey(curseTechniqueId), DomainImbueMode.SURE_KILL);
   }

   public static boolean shouldRunNativeDomainActive(Entity entity, int domainId) {
      if (entity instanceof ServerPlayer player && DomainStateView.of(player).hasSureHit()) {
         DomainImbueSessionRegistry.ensureActive(player);
         return !DomainImbueSessionRegistry.activeId(player).isBlank()
            && isAssignmentActive(player, DomainImbueCatalog.nativeAssignmentKey(domainId), DomainImbueMode.SURE_KILL);
      } else {
         return false;
      }
   }

   /**
    * Unlike shouldRunNativeDomainActive, the domain id comes from the registry's runtime
    * resolution rather than the caller, and it must be a native domain id before its key is
    * checked.
    */
   public static boolean shouldRunNativeSureHit(Entity entity) {
      if (entity instanceof ServerPlayer player && DomainStateView.of(player).hasSureHit()) {
         DomainImbueSessionRegistry.ensureActive(player);
         if (DomainImbueSessionRegistry.activeId(player).isBlank()) {
            return false;
         } else {
            int domainId = DomainImbueSessionRegistry.resolveRuntimeDomainId(player);
            return DomainImbueCatalog.isNativeDomainId(domainId)
               && isAssignmentActive(player, DomainImbueCatalog.nativeAssignmentKey(domainId), DomainImbueMode.SURE_KILL);
         }
      } else {
         return false;
      }
   }

   /**
    * Uses isBlank, so keys of only spaces fail here even though isAssignmentActive would accept
    * them.
    */
   private static boolean validSessionAssignment(
      ServerPlayer player, String assignmentKey, String sessionId, DomainImbueMode minimumMode
   ) {
      return assignmentKey != null
         && !assignmentKey.isBlank()
         && minimumMode != null
         && DomainImbueSessionRegistry.matchesActive(player, sessionId)
         && isAssignmentActive(player, assignmentKey, minimumMode);
   }
}
