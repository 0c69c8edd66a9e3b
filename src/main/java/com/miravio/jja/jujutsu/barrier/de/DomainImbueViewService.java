/*
 * Builds one player's imbue view snapshot. build gathers the view candidates, the max mode, the
 * lock state, the cost flag, the rounded capacity and the configured topologies. For each topology
 * it emits one entry per candidate, extended with candidates decoded from stored descriptors in
 * that topology's storage scope. While a session is latched, active modes come from the session
 * instead of a fresh resolution, so the view shows what was locked at barrier start.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

final class DomainImbueViewService {
    private DomainImbueViewService() {
    }

    static DomainImbueService.DomainImbueView build(ServerPlayer player) {
        List<DomainImbueCandidate> candidates = DomainImbueCandidateResolver.collectForView(player);
        DomainImbueMode maxMode = DomainImbueService.resolveMaxMode(player);
        boolean locked = DomainImbueSessionRegistry.isLocked(player);
        boolean costIgnored = DomainImbueService.ignoresCost(player);
        long capacity = Math.round(DomainImbueService.resolveCapacity(player));
        List<DomainImbueTopology> topologies = DomainImbueTopologyResolver.resolveConfigured(player);
        // The used figure reflects only the first configured topology, and it is 0 when no
        // topology is configured.
        long used = topologies.isEmpty()
                ? 0L
                : Math.round(resolveActiveForView(player, candidates, topologies.get(0), locked).usedCapacity());
        // The size hint is candidates times topologies, counting at least one topology. Stored
        // extras can push the list beyond this size.
        List<DomainImbueViewEntry> entries = new ArrayList<>(candidates.size() * Math.max(1, topologies.size()));

        for (DomainImbueTopology topology : topologies) {
            DomainImbueActivationResolver.Result active = resolveActiveForView(player, candidates, topology, locked);
            for (DomainImbueCandidate candidate : appendConfiguredCandidates(player, candidates, topology)) {
                DomainImbueMode configuredMode = DomainImbueMode.fromId(
                        DomainImbueAssignmentStore.getModeId(player, candidate.assignmentKey(), topology));
                DomainImbueMode candidateMaxMode = DomainImbueCatalog.resolveCandidateMaxMode(candidate, maxMode);
                entries.add(new DomainImbueViewEntry(
                        topology.key(),
                        candidate.assignmentKey(),
                        candidate.curseTechniqueId(),
                        candidate.selectTechniqueId(),
                        candidate.skillId(),
                        candidate.canonicalName(),
                        candidate.displayName(),
                        Math.round(candidate.rawCost()),
                        Math.round(candidate.displayCost(configuredMode)),
                        Math.round(candidate.capacityCost(active.activeMode(candidate.assignmentKey()))),
                        configuredMode.id(),
                        active.activeMode(candidate.assignmentKey()).id(),
                        candidateMaxMode.id()));
            }
        }

        return new DomainImbueService.DomainImbueView(capacity, used, maxMode, locked, costIgnored, List.copyOf(entries));
    }

    private static DomainImbueActivationResolver.Result resolveActiveForView(
            ServerPlayer player,
            List<DomainImbueCandidate> candidates,
            DomainImbueTopology topology,
            boolean locked) {
        // Without a lock, assignments are resolved normally. With a lock, each candidate is looked
        // up in the session by key and skill id, and candidates absent from the session add
        // nothing. Example: found costs of 2.0 and 3.5 sum to 5.5, which build rounds to 6.
        if (!locked) {
            return DomainImbueService.resolveActiveAssignments(player, candidates, topology);
        }

        List<DomainImbueAssignment> assignments = new ArrayList<>();
        double usedCapacity = 0.0D;
        for (DomainImbueCandidate candidate : candidates) {
            DomainImbueAssignment assignment = DomainImbueSessionRegistry.findAssignment(
                    player,
                    candidate.assignmentKey(),
                    candidate.skillId(),
                    topology);
            if (assignment != null) {
                assignments.add(assignment);
                usedCapacity += candidate.capacityCost(assignment.mode());
            }
        }
        return new DomainImbueActivationResolver.Result(assignments, usedCapacity);
    }

    /**
     * Adds candidates decoded from stored descriptors whose keys fall in this topology's storage
     * scope. An empty scope matches no key, so the input list comes back unchanged. Any candidate
     * whose assignment key is already present is skipped.
     */
    static List<DomainImbueCandidate> appendConfiguredCandidates(
            ServerPlayer player,
            List<DomainImbueCandidate> candidates,
            DomainImbueTopology topology) {
        List<DomainImbueCandidate> merged = new ArrayList<>(candidates);
        String storageScopeKey = DomainImbueTopologyResolver.resolveStorageScopeKey(player, topology);
        for (String storageKey : DomainExpansionStateRepository.imbueKeys(player)) {
            if (!DomainImbueTopologyResolver.isStorageAssignmentKeyInScope(storageKey, storageScopeKey)) {
                continue;
            }

            DomainImbueCandidate configured = DomainImbueCandidateCodec.decode(
                    DomainExpansionStateRepository.imbueDescriptor(player, storageKey));
            if (configured != null && DomainImbueCandidateResolver.find(merged, configured.assignmentKey()) == null) {
                merged.add(configured);
            }
        }
        return List.copyOf(merged);
    }
}
