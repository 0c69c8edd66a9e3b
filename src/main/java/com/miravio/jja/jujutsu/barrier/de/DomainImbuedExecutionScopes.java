/*
 * Tracks, for each thread, how deeply each entity is nested in a scope, using a map held in a
 * ThreadLocal that the caller supplies. enter increments the entity's counter and exit decrements
 * it, removing the entry at depth one and discarding the thread's map once it is empty. For
 * isActive to return to false, every enter must be paired with an exit; null entities are ignored
 * throughout.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

final class DomainImbuedExecutionScopes {
    private DomainImbuedExecutionScopes() {
    }

    static void enter(ThreadLocal<Map<UUID, Integer>> scopeStore, @Nullable Entity entity) {
        if (entity == null) {
            return;
        }

        Map<UUID, Integer> scopes = scopeStore.get();
        if (scopes == null) {
            scopes = new HashMap<>();
            scopeStore.set(scopes);
        }

        UUID entityId = entity.m_20148_();
        scopes.put(entityId, scopes.getOrDefault(entityId, 0) + 1);
    }

    static void exit(ThreadLocal<Map<UUID, Integer>> scopeStore, @Nullable Entity entity) {
        if (entity == null) {
            return;
        }

        Map<UUID, Integer> scopes = scopeStore.get();
        if (scopes == null) {
            return;
        }

        UUID entityId = entity.m_20148_();
        Integer depth = scopes.get(entityId);
        if (depth == null) {
            return;
        }

        // Example: two enters give depth 2; the first exit leaves 1, and the second removes the
        // entry and clears the ThreadLocal. An exit with no entry does nothing.
        if (depth <= 1) {
            scopes.remove(entityId);
        } else {
            scopes.put(entityId, depth - 1);
        }

        if (scopes.isEmpty()) {
            scopeStore.remove();
        }
    }

    static boolean isActive(ThreadLocal<Map<UUID, Integer>> scopeStore, @Nullable Entity entity) {
        Map<UUID, Integer> scopes = scopeStore.get();
        return scopes != null && entity != null && scopes.containsKey(entity.m_20148_());
    }
}
