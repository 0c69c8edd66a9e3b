/*
 * Latches a snapshot of a player's domain imbue assignments into entity persistent data when a
 * barrier starts, and answers later imbue queries from that snapshot. latchAtBarrierStart and
 * ensureActive both write the session through create, which stores a random session id, the domain
 * id, the resolved topology, the profile key and one encoded candidate descriptor with a mode id
 * per assignment. Most reads go through findMatching, which returns the stored session only while
 * the player's runtime domain id and topology still agree with the latched ones. When no session
 * matches, collectRuntimeAssignments falls back to freshly resolved stored assignments. copy,
 * restore and clear move the raw session tag between entities.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class DomainImbueSessionRegistry {
    private static final String SESSION_ID = "sessionId";
    private static final String SESSION_DOMAIN_ID = "domainId";
    private static final String SESSION_TOPOLOGY = "topology";
    private static final String SESSION_PROFILE = "profile";
    private static final String SESSION_ASSIGNMENTS = "assignments";
    private static final String DESCRIPTOR_MODE_ID = "modeId";

    private DomainImbueSessionRegistry() {
    }

    /**
     * Returns true only when a new session was written; a session already latched for the same
     * domain id and topology is left as it is, so a repeated barrier start keeps the first
     * snapshot.
     */
    public static boolean latchAtBarrierStart(Entity entity) {
        if (!(entity instanceof ServerPlayer player) || player.m_9236_().m_5776_()) {
            return false;
        }

        int domainId = DomainImbueCatalog.resolveConfigDomainId(player);
        DomainImbueTopology topology = DomainImbueTopologyResolver.resolveRuntime(player);
        // A domain id of zero or below means no configured domain, so there is nothing to latch.
        if (domainId <= 0 || hasForDomain(player, domainId, topology)) {
            return false;
        }

        return create(player, domainId, topology, collectStoredForSession(player, topology));
    }

    public static boolean ensureActive(ServerPlayer player) {
        // Creates a session lazily while the sure-hit state is on and no matching session exists;
        // a stale session for another domain or topology fails findMatching and is replaced by the
        // one create writes.
        if (player == null || player.m_9236_().m_5776_() || !DomainStateView.of(player).hasSureHit() || findMatching(player) != null) {
            return false;
        }

        int domainId = resolveRuntimeDomainId(player);
        if (domainId <= 0) {
            return false;
        }
        DomainImbueTopology topology = DomainImbueTopologyResolver.resolveRuntime(player);
        return create(player, domainId, topology, collectStoredForSession(player, topology));
    }

    /**
     * Uses find rather than findMatching, so a stale session latched for another domain or
     * topology still counts as locked.
     */
    public static boolean isLocked(ServerPlayer player) {
        return find(player) != null;
    }

    @Nullable
    public static CompoundTag copy(Entity entity) {
        return entity == null ? null : copy(entity.getPersistentData());
    }

    @Nullable
    public static CompoundTag copy(CompoundTag data) {
        return data != null && EntityPersistentData.contains(data, DomainEntityData.IMBUE_SESSION)
                ? EntityPersistentData.get(data, DomainEntityData.IMBUE_SESSION).m_6426_()
                : null;
    }

    public static void restore(Entity entity, @Nullable CompoundTag session) {
        // A null entity or session, or a session failing the m_128456_ check, leaves stored data
        // untouched, so restoring the null result of copy does nothing.
        if (entity == null || session == null || session.m_128456_()) {
            return;
        }
        EntityPersistentData.set(entity, DomainEntityData.IMBUE_SESSION, session.m_6426_());
    }

    public static void clear(Entity entity) {
        if (entity == null) {
            return;
        }
        EntityPersistentData.clear(entity, DomainEntityData.IMBUE_SESSION);
    }

    public static String activeId(ServerPlayer player) {
        CompoundTag session = findMatching(player);
        // An empty string stands for no matching session, which is why matchesActive rejects blank
        // ids before comparing.
        return session == null ? "" : session.m_128461_(SESSION_ID);
    }

    public static boolean matchesActive(ServerPlayer player, String sessionId) {
        return sessionId != null
                && !sessionId.isBlank()
                && sessionId.equals(activeId(player));
    }

    /**
     * Falls back in three steps: decode the matching session; if sure-hit is on, latch a session
     * now and decode it; otherwise return the currently stored assignments for the runtime
     * topology without latching anything.
     */
    static List<DomainImbueAssignment> collectRuntimeAssignments(ServerPlayer player) {
        CompoundTag session = findMatching(player);
        if (session != null) {
            return decodeAssignments(session);
        }
        if (player != null && DomainStateView.of(player).hasSureHit()) {
            ensureActive(player);
            session = findMatching(player);
            // If ensureActive could not create a session, for example because the domain id is
            // zero, the result is empty rather than the stored assignments.
            return session == null ? List.of() : decodeAssignments(session);
        }
        return collectStored(player, DomainImbueTopologyResolver.resolveRuntime(player));
    }

    /**
     * Adds session candidates not already present. Duplicates are judged by both assignment key
     * and skill id: with key "a" and skill 3 already present, "a"/3 is skipped but "a"/4 is
     * appended. Because this calls collectRuntimeAssignments, it can latch a session as a side
     * effect.
     */
    static List<DomainImbueCandidate> appendLatchedCandidates(
            ServerPlayer player,
            List<DomainImbueCandidate> candidates) {
        if (!isLocked(player)) {
            return candidates;
        }
        List<DomainImbueCandidate> merged = new ArrayList<>(candidates);
        for (DomainImbueAssignment assignment : collectRuntimeAssignments(player)) {
            DomainImbueCandidate candidate = assignment.candidate();
            boolean exists = merged.stream().anyMatch(existing ->
                    existing.assignmentKey().equals(candidate.assignmentKey())
                            && existing.skillId() == candidate.skillId());
            if (!exists) {
                merged.add(candidate);
            }
        }
        return List.copyOf(merged);
    }

    @Nullable
    static DomainImbueAssignment findAssignment(
            ServerPlayer player,
            String assignmentKey,
            int skillId,
            DomainImbueTopology topology) {
        CompoundTag session = findMatching(player);
        if (session == null) {
            return null;
        }
        // The requested topology is resolved again, so a DEFAULT request becomes the runtime
        // topology for topology-scoped players, and any request becomes DEFAULT for the others.
        if (!matchesTopology(player, session, DomainImbueTopologyResolver.resolveRequested(player, topology.key()))) {
            return null;
        }
        for (DomainImbueAssignment assignment : decodeAssignments(session)) {
            DomainImbueCandidate candidate = assignment.candidate();
            // A skill id of zero or below acts as a wildcard, which findCandidate relies on by
            // passing 0; the first match in stored order wins.
            if (candidate.assignmentKey().equals(assignmentKey)
                    && (skillId <= 0 || candidate.skillId() == skillId)) {
                return assignment;
            }
        }
        return null;
    }

    @Nullable
    static DomainImbueCandidate findCandidate(ServerPlayer player, String assignmentKey) {
        DomainImbueAssignment assignment = findAssignment(
                player,
                assignmentKey,
                0,
                DomainImbueTopologyResolver.resolveRuntime(player));
        return assignment == null ? null : assignment.candidate();
    }

    static int resolveRuntimeDomainId(ServerPlayer player) {
        return DomainImbueCatalog.resolveConfigDomainId(player);
    }

    private static boolean create(
            ServerPlayer player,
            int domainId,
            DomainImbueTopology topology,
            List<DomainImbueAssignment> assignments) {
        if (player == null || domainId <= 0) {
            return false;
        }
        // The topology written is the resolved one, so a session for a non-scoped player always
        // records DEFAULT, which is what matchesTopology expects for such players.
        DomainImbueTopology resolvedTopology = DomainImbueTopologyResolver.resolveRequested(player, topology.key());
        ListTag descriptors = new ListTag();
        for (DomainImbueAssignment assignment : assignments) {
            CompoundTag descriptor = DomainImbueCandidateCodec.encode(assignment.candidate());
            descriptor.m_128405_(DESCRIPTOR_MODE_ID, assignment.mode().id());
            descriptors.add(descriptor);
        }

        CompoundTag session = new CompoundTag();
        // Each latch gets a fresh id, so a caller holding an id from an earlier session sees
        // matchesActive turn false after a re-latch.
        session.m_128359_(SESSION_ID, UUID.randomUUID().toString());
        session.m_128405_(SESSION_DOMAIN_ID, domainId);
        session.m_128359_(SESSION_TOPOLOGY, resolvedTopology.key());
        session.m_128359_(SESSION_PROFILE, DomainImbueProfile.resolve(player).key());
        session.m_128365_(SESSION_ASSIGNMENTS, descriptors);

        // The session is stored under IMBUE_SESSION, the same key that find, copy and clear use.
        EntityPersistentData.set(player, DomainEntityData.IMBUE_SESSION, session);
        return true;
    }

    /**
     * Compares the exact domain id and the given topology. Unlike findMatching, this check ignores
     * the runtime domain id.
     */
    private static boolean hasForDomain(ServerPlayer player, int domainId, DomainImbueTopology topology) {
        CompoundTag session = find(player);
        return domainId > 0
                && session != null
                && session.m_128451_(SESSION_DOMAIN_ID) == domainId
                && matchesTopology(player, session, topology);
    }

    @Nullable
    private static CompoundTag find(ServerPlayer player) {
        if (player != null && EntityPersistentData.contains(player, DomainEntityData.IMBUE_SESSION)) {
            return EntityPersistentData.get(player, DomainEntityData.IMBUE_SESSION);
        }
        return null;
    }

    @Nullable
    private static CompoundTag findMatching(ServerPlayer player) {
        CompoundTag session = find(player);
        return session != null && matchesRuntimeDomain(player, session) ? session : null;
    }

    /**
     * A latched id of zero or below never matches. A runtime id of zero or below still accepts the
     * session, so only a different positive id invalidates it: latched 1 with runtime 0 matches if
     * the topology agrees, while latched 1 with runtime 2 does not.
     */
    private static boolean matchesRuntimeDomain(ServerPlayer player, CompoundTag session) {
        int latchedDomainId = session.m_128451_(SESSION_DOMAIN_ID);
        if (latchedDomainId <= 0) {
            return false;
        }

        int runtimeDomainId = resolveRuntimeDomainId(player);
        return (runtimeDomainId <= 0 || runtimeDomainId == latchedDomainId)
                && matchesTopology(player, session, DomainImbueTopologyResolver.resolveRuntime(player));
    }

    private static boolean matchesTopology(
            ServerPlayer player,
            CompoundTag session,
            DomainImbueTopology runtimeTopology) {
        DomainImbueTopology latchedTopology = DomainImbueTopology.fromKey(session.m_128461_(SESSION_TOPOLOGY));
        // For players without topology-scoped assignments, only a session latched as DEFAULT
        // matches, whatever the runtime topology. An unknown stored key decodes to DEFAULT.
        return !DomainImbueTopologyResolver.usesTopologyScopedAssignments(player)
                ? latchedTopology == DomainImbueTopology.DEFAULT
                : latchedTopology == runtimeTopology;
    }

    /**
     * Skips entries that are not compounds, that fail to decode, or whose mode is DISABLED. The
     * result is an immutable list in stored order.
     */
    private static List<DomainImbueAssignment> decodeAssignments(CompoundTag session) {
        List<DomainImbueAssignment> assignments = new ArrayList<>();
        // 10 is the compound tag type id
        for (Tag tag : session.m_128437_(SESSION_ASSIGNMENTS, 10)) {
            if (!(tag instanceof CompoundTag descriptor)) {
                continue;
            }
            DomainImbueCandidate candidate = DomainImbueCandidateCodec.decode(descriptor);
            DomainImbueMode mode = DomainImbueMode.fromId(descriptor.m_128451_(DESCRIPTOR_MODE_ID));
            if (candidate != null && mode != DomainImbueMode.DISABLED) {
                assignments.add(new DomainImbueAssignment(candidate, mode));
            }
        }
        return List.copyOf(assignments);
    }

    private static List<DomainImbueAssignment> collectStored(
            ServerPlayer player,
            DomainImbueTopology topology) {
        // If the progression state is unavailable, there are no stored assignments to resolve, and
        // the result is empty.
        if (!ProgressionStateRepository.isAvailable(player)) {
            return List.of();
        }
        return DomainImbueService.resolveActiveAssignments(
                player,
                DomainImbueCandidateResolver.collect(player),
                topology).assignments();
    }

    private static List<DomainImbueAssignment> collectStoredForSession(
            ServerPlayer player,
            DomainImbueTopology topology) {
        return collectStored(player, topology);
    }
}
