/*
 * Tracks, per thread, which entities are inside a domain-active tick, with a nesting depth so
 * repeated enter calls for the same entity are counted instead of redone. The first enter resolves
 * the domain id, may open a native sure-hit scope and stores the world it ran in. The last
 * matching exit undoes that work and drops the owner's recorded sure-hit targets. Every enter must
 * be paired with an exit on the same thread, because all queries read only the calling thread's
 * maps.
 */
package com.miravio.jja.feature.jja.domain.de;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

final class DomainActiveTickContext {
    /**
     * Keyed by entity UUID; the map is created lazily and removed from the thread once it is
     * empty.
     */
    private static final ThreadLocal<Map<UUID, State>> ACTIVE_TICKS = new ThreadLocal<>();
    /**
     * Maps an owner UUID to the UUIDs of targets recorded as allowed sure-hit targets during that
     * owner's active tick.
     */
    private static final ThreadLocal<Map<UUID, Set<UUID>>> ALLOWED_SURE_HIT_TARGETS = new ThreadLocal<>();

    private DomainActiveTickContext() {}

    static void enter(@Nullable LevelAccessor world, @Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        Map<UUID, State> activeTicks = ACTIVE_TICKS.get();
        if (activeTicks == null) {
            activeTicks = new HashMap<>();
            ACTIVE_TICKS.set(activeTicks);
        }
        UUID entityId = entity.m_20148_();
        State previous = activeTicks.get(entityId);
        // A nested enter only raises the depth; the domain id, scope flag and world from the
        // outermost call are kept.
        if (previous != null) {
            activeTicks.put(entityId, previous.withDepth(previous.depth() + 1));
            return;
        }
        int domainId = resolveDomainId(entity);
        // The scope is opened only for a server player whose resolved id is a native domain, and
        // the flag is true only if the runtime service reports success, so exit calls the matching
        // exit only in that case.
        boolean nativeSureHitScope = entity instanceof ServerPlayer
                && DomainImbueCatalog.isNativeDomainId(domainId)
                && DomainImbuedTechniqueRuntimeService.enterNativeDomainActiveSureHitScope(entity, domainId);
        activeTicks.put(entityId, new State(domainId, nativeSureHitScope, world, 1));
    }

    static void exit(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        Map<UUID, State> activeTicks = ACTIVE_TICKS.get();
        if (activeTicks == null) {
            return;
        }
        UUID entityId = entity.m_20148_();
        State state = activeTicks.get(entityId);
        if (state == null) {
            return;
        }
        // Example: two enters followed by one exit leave depth 1 and the entity still active; only
        // the second exit removes it.
        if (state.depth() > 1) {
            activeTicks.put(entityId, state.withDepth(state.depth() - 1));
            return;
        }
        activeTicks.remove(entityId);
        clearAllowedSureHitTargets(entity);
        if (state.nativeSureHitScope()) {
            DomainImbuedTechniqueRuntimeService.exitNativeDomainActiveSureHitScope(entity);
        }
        // Dropping the empty map unbinds it from the thread, and the next enter creates a new one.
        if (activeTicks.isEmpty()) {
            ACTIVE_TICKS.remove();
        }
    }

    static boolean isActive(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        Map<UUID, State> activeTicks = ACTIVE_TICKS.get();
        return activeTicks != null && activeTicks.containsKey(entity.m_20148_());
    }

    /**
     * Uses the world stored by the outermost enter when it is a Level; otherwise it falls back to
     * the entity's own level.
     */
    static Level resolveExecutionLevel(Entity entity) {
        Map<UUID, State> activeTicks = ACTIVE_TICKS.get();
        State state = activeTicks == null || entity == null ? null : activeTicks.get(entity.m_20148_());
        if (state != null && state.executionWorld() instanceof Level level) {
            return level;
        }
        return entity.m_9236_();
    }

    static boolean isTargetInExecutionLevel(@Nullable Entity owner, @Nullable Entity target) {
        if (owner == null || target == null) {
            return false;
        }
        return resolveExecutionLevel(owner) == target.m_9236_();
    }

    static void recordAllowedSureHitTarget(@Nullable Entity owner, @Nullable Entity target) {
        // Targets are recorded only while the owner is active, and the owner's last exit clears
        // them.
        if (owner == null || target == null || !isActive(owner)) {
            return;
        }
        Map<UUID, Set<UUID>> targets = ALLOWED_SURE_HIT_TARGETS.get();
        if (targets == null) {
            targets = new HashMap<>();
            ALLOWED_SURE_HIT_TARGETS.set(targets);
        }
        targets.computeIfAbsent(owner.m_20148_(), ignored -> new HashSet<>()).add(target.m_20148_());
    }

    static boolean hasAllowedSureHitTarget(@Nullable Entity owner, @Nullable Entity target) {
        if (owner == null || target == null || !isActive(owner)) {
            return false;
        }
        Map<UUID, Set<UUID>> targets = ALLOWED_SURE_HIT_TARGETS.get();
        if (targets == null) {
            return false;
        }
        Set<UUID> ownerTargets = targets.get(owner.m_20148_());
        return ownerTargets != null && ownerTargets.contains(target.m_20148_());
    }

    static boolean allowsAttackSideEffects(@Nullable Entity entity) {
        // Side effects are always allowed outside an active tick and for non-player entities.
        if (!isActive(entity) || !(entity instanceof ServerPlayer)) {
            return true;
        }
        return DomainImbuedTechniqueRuntimeService.isDomainOwnedExecutionActive(entity)
                || DomainImbuedTechniqueRuntimeService.isCurrentAssignedDomainSureHitScope(entity);
    }

    private static int resolveDomainId(Entity entity) {
        // A positive virtual id takes precedence, then a positive skill domain, then the selected
        // domain; for example, virtual 0, skill 0 and selected 5 give 5.
        int virtualDomainId = DomainImbuedTechniqueRuntimeService.resolveVirtualDomainActiveId(entity);
        if (virtualDomainId > 0) {
            return virtualDomainId;
        }
        DomainStateView state = DomainStateView.of(entity);
        int skillDomain = state.skillDomain();
        return skillDomain > 0 ? skillDomain : state.selectedDomain();
    }

    private static void clearAllowedSureHitTargets(Entity entity) {
        Map<UUID, Set<UUID>> targets = ALLOWED_SURE_HIT_TARGETS.get();
        if (targets == null) {
            return;
        }
        targets.remove(entity.m_20148_());
        if (targets.isEmpty()) {
            ALLOWED_SURE_HIT_TARGETS.remove();
        }
    }

    private record State(int domainId, boolean nativeSureHitScope, @Nullable LevelAccessor executionWorld, int depth) {
        State withDepth(int depth) {
            return new State(domainId(), nativeSureHitScope(), executionWorld(), depth);
        }
    }
}
