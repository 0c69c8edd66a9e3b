/*
 * Decides which topology applies to a player's imbue assignments and builds the storage keys those
 * assignments are saved under. Topology scoping applies only when the configured domain id is 1;
 * otherwise the resolve methods collapse to DEFAULT. The runtime topology comes from the active
 * domain's barrierless flag, or from the barrierless preference when no domain is active. A
 * storage key is a scope of profile key, context technique id and, for specific topologies, the
 * topology key, followed by "||" and the assignment key, so isStorageAssignmentKeyInScope can test
 * membership by prefix.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.ct.jjc.character.mahito.MahitoInstantSpiritBodyService;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchSlot;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

final class DomainImbueTopologyResolver {
    private static final String STORAGE_SCOPE_SEPARATOR = "||";
    private static final String STORAGE_TOPOLOGY_SEPARATOR = ":";

    private DomainImbueTopologyResolver() {
    }

    static String storageAssignmentKey(
            @Nullable ServerPlayer player,
            String assignmentKey,
            DomainImbueTopology topology) {
        return storageAssignmentKeyForScope(resolveStorageScopeKey(player, topology), assignmentKey);
    }

    static String storageAssignmentKeyForScope(String storageScopeKey, String assignmentKey) {
        // If either part is missing, the bare key, or "" for null, is returned, so an unscoped key
        // carries no separator. Example: scope "p:5:closed" with key "k" gives "p:5:closed||k".
        if (storageScopeKey == null || storageScopeKey.isEmpty() || assignmentKey == null || assignmentKey.isEmpty()) {
            return assignmentKey == null ? "" : assignmentKey;
        }
        return storageScopeKey + STORAGE_SCOPE_SEPARATOR + assignmentKey;
    }

    static String resolveStorageScopeKey(
            @Nullable ServerPlayer player,
            DomainImbueTopology topology) {
        if (player == null) {
            return "";
        }

        int activeCurseTechniqueId = JjcPlayerStates.activeTechniqueId(player);
        int contextCurseTechniqueId = MahitoInstantSpiritBodyService.resolveRegistrationContextId(
                player,
                activeCurseTechniqueId);
        // A context id of 0 yields an empty scope, so keys stay unprefixed and no stored key
        // counts as in scope.
        if (contextCurseTechniqueId == 0) {
            return "";
        }

        String baseScope = DomainImbueProfile.resolve(player).key()
                + STORAGE_TOPOLOGY_SEPARATOR
                + contextCurseTechniqueId;
        DomainImbueTopology resolvedTopology = resolveRequested(player, topology.key());
        // With profile key "p", context id 7 and CLOSED this gives "p:7:closed". A non-scoped
        // player resolves to DEFAULT and gets "p:7".
        return resolvedTopology.isSpecific() ? baseScope + STORAGE_TOPOLOGY_SEPARATOR + resolvedTopology.key() : baseScope;
    }

    static DomainImbueTopology resolveRequested(
            @Nullable ServerPlayer player,
            String topologyKey) {
        if (!usesTopologyScopedAssignments(player)) {
            return DomainImbueTopology.DEFAULT;
        }
        DomainImbueTopology topology = DomainImbueTopology.fromKey(topologyKey);
        // A specific requested topology is kept. DEFAULT, or an unknown key, is replaced by the
        // runtime topology.
        return topology.isSpecific() ? topology : resolveRuntime(player);
    }

    static DomainImbueTopology resolveRuntime(@Nullable ServerPlayer player) {
        if (!usesTopologyScopedAssignments(player)) {
            return DomainImbueTopology.DEFAULT;
        }

        DomainStateView state = DomainStateView.of(player);
        // Both branches use fromBarrierlessDomain, so scoped players always get CLOSED or
        // BARRIERLESS, never DEFAULT.
        return state.isActive()
                ? DomainImbueTopology.fromBarrierlessDomain(state.isBarrierless())
                : DomainImbueTopology.fromBarrierlessDomain(DomainImbuePreferenceQuery.shouldUseBarrierlessDomain(player));
    }

    static List<DomainImbueTopology> resolveConfigured(ServerPlayer player) {
        boolean topologyScoped = usesTopologyScopedAssignments(player);
        boolean domainTypeVisible = player != null && DomainImbuePreferenceQuery.isDomainTypeVisible(player);
        boolean barrierlessTopologyUnlocked = BarrierlessDomainMasteryReservationService.hasAwarded(player);
        DomainTypeOption baseDomainType = DomainImbuePreferenceQuery.domainType(player, TechniqueBranchSlot.BASE);
        DomainTypeOption branchDomainType = DomainImbuePreferenceQuery.domainType(player, TechniqueBranchSlot.BRANCH);
        return resolveConfigured(
                topologyScoped,
                domainTypeVisible,
                barrierlessTopologyUnlocked,
                baseDomainType,
                branchDomainType,
                resolveRuntime(player));
    }

    /**
     * Lists the topologies shown for configuration. A non-scoped player gets an empty list when
     * domain types are visible but neither option is specific, and [DEFAULT] otherwise. A scoped
     * player without the barrierless unlock gets [CLOSED]. Otherwise the result holds the distinct
     * specific options in base-then-branch order (base CLOSED with branch CLOSED gives [CLOSED]).
     * When types are not visible, an empty result falls back to the runtime topology, or CLOSED if
     * that is null.
     */
    static List<DomainImbueTopology> resolveConfigured(
            boolean topologyScoped,
            boolean domainTypeVisible,
            boolean barrierlessTopologyUnlocked,
            DomainTypeOption baseDomainType,
            DomainTypeOption branchDomainType,
            DomainImbueTopology runtimeTopology) {
        if (!topologyScoped) {
            return domainTypeVisible && !hasConfiguredDomainType(baseDomainType, branchDomainType)
                    ? List.of()
                    : List.of(DomainImbueTopology.DEFAULT);
        }

        if (!barrierlessTopologyUnlocked) {
            return List.of(DomainImbueTopology.CLOSED);
        }

        List<DomainImbueTopology> topologies = new ArrayList<>(2);
        appendConfiguredTopology(topologies, baseDomainType);
        appendConfiguredTopology(topologies, branchDomainType);
        if (domainTypeVisible) {
            return List.copyOf(topologies);
        }

        if (topologies.isEmpty()) {
            topologies.add(runtimeTopology == null ? DomainImbueTopology.CLOSED : runtimeTopology);
        }
        return List.copyOf(topologies);
    }

    static boolean usesTopologyScopedAssignments(@Nullable ServerPlayer player) {
        return DomainImbueCatalog.resolveConfigDomainId(player) == 1;
    }

    /**
     * Appending the separator before the prefix test keeps a base scope "p:7" from claiming
     * "p:7:closed||k". An empty scope never matches anything.
     */
    static boolean isStorageAssignmentKeyInScope(String storageKey, String storageScopeKey) {
        return storageKey != null
                && storageScopeKey != null
                && !storageScopeKey.isEmpty()
                && storageKey.startsWith(storageScopeKey + STORAGE_SCOPE_SEPARATOR);
    }

    private static boolean hasConfiguredDomainType(
            DomainTypeOption baseDomainType,
            DomainTypeOption branchDomainType) {
        return DomainImbueTopology.fromDomainType(baseDomainType).isSpecific()
                || DomainImbueTopology.fromDomainType(branchDomainType).isSpecific();
    }

    private static void appendConfiguredTopology(List<DomainImbueTopology> topologies, DomainTypeOption option) {
        DomainImbueTopology topology = DomainImbueTopology.fromDomainType(option);
        if (topology.isSpecific() && !topologies.contains(topology)) {
            topologies.add(topology);
        }
    }
}
