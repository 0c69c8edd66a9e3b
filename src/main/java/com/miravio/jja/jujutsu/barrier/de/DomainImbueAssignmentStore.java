/*
 * Maps logical assignment keys through DomainImbueTopologyResolver.storageAssignmentKey before
 * reading or writing imbue modes and candidate descriptors in DomainExpansionStateRepository, so
 * callers use the same key whatever the topology and storage is scoped per topology.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;

import net.minecraft.server.level.ServerPlayer;

final class DomainImbueAssignmentStore {
   private DomainImbueAssignmentStore() {}

   /**
    * Unavailable state or a null or empty key reads as DISABLED's id without touching storage.
    */
   static int getModeId(ServerPlayer player, String assignmentKey, DomainImbueTopology topology) {
      return !ProgressionStateRepository.isAvailable(player) || assignmentKey == null || assignmentKey.isEmpty()
         ? DomainImbueMode.DISABLED.id()
         : DomainExpansionStateRepository.imbueMode(
            player, DomainImbueTopologyResolver.storageAssignmentKey(player, assignmentKey, topology)
         );
   }

   /**
    * Returns false without writing when state is unavailable or the key is null or empty;
    * otherwise returns the repository's result.
    */
   static boolean setModeId(ServerPlayer player, String assignmentKey, int modeId, DomainImbueTopology topology) {
      return ProgressionStateRepository.isAvailable(player)
         && assignmentKey != null
         && !assignmentKey.isEmpty()
         && DomainExpansionStateRepository.setImbueMode(
            player, DomainImbueTopologyResolver.storageAssignmentKey(player, assignmentKey, topology), modeId
         );
   }

   /**
    * The descriptor is stored under the same storage key as the candidate's mode, so the two stay
    * paired. This method does not check isAvailable itself.
    */
   static boolean rememberCandidate(ServerPlayer player, DomainImbueCandidate candidate, DomainImbueTopology topology) {
      return candidate != null
         && DomainExpansionStateRepository.setImbueDescriptor(
            player,
            DomainImbueTopologyResolver.storageAssignmentKey(player, candidate.assignmentKey(), topology),
            DomainImbueCandidateCodec.encode(candidate)
         );
   }

   static String initializationKey(ServerPlayer player, DomainImbueTopology topology) {
      int domainId = DomainImbueCatalog.resolveConfigDomainId(player);
      String storageScopeKey = DomainImbueTopologyResolver.resolveStorageScopeKey(player, topology);
      // Joins scope and domain id, for example scope "s" with domain 5 gives "s||5"; a
      // non-positive domain id or an empty scope gives "".
      return domainId > 0 && !storageScopeKey.isEmpty() ? storageScopeKey + "||" + domainId : "";
   }
}
