/*
 * Drives automatic sure-kill attacks each tick for a player whose domain has sure hit and whose
 * maximum imbue mode is SURE_KILL. It takes the candidates assigned at SURE_KILL, skips native
 * domain techniques and skills flagged by DomainImbueCatalog.isMalevolentShrineSlash, resolves
 * each remaining candidate to an execution primitive, and routes it to the matching tick method.
 * Each tick method asks DomainTechniqueExecutionScope whether to run, executes at the player's
 * position through executeDomainOwned, and stores a retry flag in the player's persistent data.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.de.DomainPrimitiveExecutionContext.DomainOwnedExecution;
import com.miravio.jja.jujutsu.barrier.de.DomainTechniqueExecutionPolicy.Primitive;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class DomainImbueAutoScheduler {
   private DomainImbueAutoScheduler() {}

   public static void tickAutoSureKill(Entity owner) {
      // Nothing runs unless the owner is a server player, passes the level check, has a sure-hit
      // domain and has SURE_KILL as its maximum mode.
      if (owner instanceof ServerPlayer player
         && !player.m_9236_().m_5776_()
         && DomainStateView.of(player).hasSureHit()
         && DomainImbueService.resolveMaxMode(player) == DomainImbueMode.SURE_KILL) {
         // ensureActive runs before activeId is read, so a session is in place before the blank
         // check.
         DomainImbueSessionRegistry.ensureActive(player);
         if (!DomainImbueSessionRegistry.activeId(player).isBlank()) {
            List<DomainImbueCandidate> assignedCandidates = DomainImbueAssignmentQuery.findAll(player, DomainImbueMode.SURE_KILL);
            // Several candidates can resolve to one domain-active id. For example, if two skills
            // map to the same id, the first one runs and the second is skipped because add returns
            // false, so each id executes at most once per tick.
            Set<Integer> executedDomainActiveIds = new HashSet<>();

            for (DomainImbueCandidate candidate : assignedCandidates) {
               if (!candidate.nativeDomainTechnique() && !DomainImbueCatalog.isMalevolentShrineSlash(candidate.skillId())) {
                  Primitive primitive = DomainTechniqueExecutionPolicy.resolvePrimitive(candidate);
                  // Every candidate that is not skipped is logged, including one whose primitive
                  // matches no branch below and so does nothing.
                  DomainImbueDiagnostics.logPrimitive(player, candidate, primitive, DomainImbueMode.SURE_KILL);
                  if (primitive == Primitive.DOMAIN_ACTIVE) {
                     int domainActiveId = DomainTechniqueExecutionPolicy.resolveDomainActiveId(candidate.skillId());
                     if (executedDomainActiveIds.add(domainActiveId)) {
                        tickDomainActiveAutoSureKill(player, candidate);
                     }
                  } else if (primitive == Primitive.RANGED_AMMO) {
                     tickRangedAmmoAutoSureKill(player, candidate);
                  } else if (primitive == Primitive.PROJECTILE) {
                     tickProjectileAutoSureKill(player, candidate);
                  } else if (primitive == Primitive.RANGE_ATTACK) {
                     tickRangeAttackAutoSureKill(player, candidate);
                  }
               }
            }
         }
      }
   }

   /**
    * Acts only when shouldRunAutoAttack allows it. The candidate's retry flag is set after a failed
    * execution and cleared after a successful one, so it reflects that candidate's latest attempt.
    */
   static void tickDomainActiveAutoSureKill(ServerPlayer player, DomainImbueCandidate candidate) {
      if (DomainTechniqueExecutionScope.shouldRunAutoAttack(player, candidate)) {
         boolean executed = DomainTechniqueExecutionScope.executeDomainOwned(
            player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, candidate, DomainOwnedExecution.DOMAIN_ACTIVE
         );
         player.getPersistentData().m_128379_(DomainTechniqueExecutionScope.retryKey(candidate), !executed);
      }
   }

   /**
    * Follows the same run, execute and store-retry sequence as the domain-active method, using
    * RANGED_AMMO execution.
    */
   static void tickRangedAmmoAutoSureKill(ServerPlayer player, DomainImbueCandidate candidate) {
      if (DomainTechniqueExecutionScope.shouldRunAutoAttack(player, candidate)) {
         boolean executed = DomainTechniqueExecutionScope.executeDomainOwned(
            player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, candidate, DomainOwnedExecution.RANGED_AMMO
         );
         player.getPersistentData().m_128379_(DomainTechniqueExecutionScope.retryKey(candidate), !executed);
      }
   }

   /**
    * Same sequence, using PROJECTILE execution.
    */
   static void tickProjectileAutoSureKill(ServerPlayer player, DomainImbueCandidate candidate) {
      if (DomainTechniqueExecutionScope.shouldRunAutoAttack(player, candidate)) {
         boolean executed = DomainTechniqueExecutionScope.executeDomainOwned(
            player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, candidate, DomainOwnedExecution.PROJECTILE
         );
         player.getPersistentData().m_128379_(DomainTechniqueExecutionScope.retryKey(candidate), !executed);
      }
   }

   /**
    * Same sequence, using RANGE_ATTACK execution.
    */
   static void tickRangeAttackAutoSureKill(ServerPlayer player, DomainImbueCandidate candidate) {
      if (DomainTechniqueExecutionScope.shouldRunAutoAttack(player, candidate)) {
         boolean executed = DomainTechniqueExecutionScope.executeDomainOwned(
            player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, candidate, DomainOwnedExecution.RANGE_ATTACK
         );
         player.getPersistentData().m_128379_(DomainTechniqueExecutionScope.retryKey(candidate), !executed);
      }
   }
}
