/*
 * Tracks a nesting depth for each entity UUID inside a ThreadLocal map that the caller supplies. A
 * scope counts as active only while enter calls for that entity outnumber exit calls on the
 * current thread.
 */
package com.miravio.jja.feature.jja.domain.de;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** One fail-shut execution scope registry. Absence never means enabled. */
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
		// Nested enters stack, so one exit after two enters leaves the entity active at depth 1.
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
		// An exit with no matching enter is ignored, so the depth never goes negative.
		if (depth == null) {
			return;
		}
		if (depth <= 1) {
			scopes.remove(entityId);
		} else {
			scopes.put(entityId, depth - 1);
		}
		// Removing the emptied map leaves no per-thread state once the last scope closes, and
		// enter creates a new map when it is needed.
		if (scopes.isEmpty()) {
			scopeStore.remove();
		}
	}

	static boolean isActive(ThreadLocal<Map<UUID, Integer>> scopeStore, @Nullable Entity entity) {
		Map<UUID, Integer> scopes = scopeStore.get();
		return scopes != null && entity != null && scopes.containsKey(entity.m_20148_());
	}
}
