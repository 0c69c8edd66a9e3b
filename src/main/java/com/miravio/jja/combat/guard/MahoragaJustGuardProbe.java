/*
 * Counts, per thread and per defender UUID, how many probe scopes are open; a defender is active
 * while its count is above zero. enter increments the count and returns a Scope whose close
 * decrements it once. Empty maps are removed from the ThreadLocal.
 */
package com.miravio.jja.combat.guard;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Thread-local defender probe used only to add the Just Guard branch for Mahoraga. */
final class MahoragaJustGuardProbe {
	/**
	 * Depth counts rather than a set let nested enters for the same defender stay active until the
	 * outermost scope closes.
	 */
	private static final ThreadLocal<Map<UUID, Integer>> PROBES = new ThreadLocal<>();

	private MahoragaJustGuardProbe() {
	}

	public static Scope enter(@Nullable Entity defender) {
		if (defender == null) {
			// A null defender gets the shared no-op scope, which never touches the map.
			return Scope.NOOP;
		}

		Map<UUID, Integer> probes = PROBES.get();
		if (probes == null) {
			probes = new HashMap<>();
			PROBES.set(probes);
		}

		UUID id = defender.m_20148_();
		// Entering twice for the same defender sets its depth to 2; closing one scope leaves it at
		// 1, still active.
		probes.put(id, probes.getOrDefault(id, 0) + 1);
		return new Scope(id);
	}

	public static boolean isActive(@Nullable Entity defender) {
		Map<UUID, Integer> probes = PROBES.get();
		return defender != null && probes != null && probes.getOrDefault(defender.m_20148_(), 0) > 0;
	}

	public static final class Scope implements AutoCloseable {
		/**
		 * The no-op scope has a null id, so its close returns at once.
		 */
		private static final Scope NOOP = new Scope(null);
		@Nullable
		private final UUID defenderId;
		private boolean closed;

		private Scope(@Nullable UUID defenderId) {
			this.defenderId = defenderId;
		}

		@Override
		public void close() {
			// The closed flag makes repeated close calls on the same scope decrement only once.
			if (closed || defenderId == null) {
				return;
			}
			closed = true;

			Map<UUID, Integer> probes = PROBES.get();
			if (probes == null) {
				return;
			}

			Integer depth = probes.get(defenderId);
			// A depth of 1 or less, or a missing entry, removes the defender rather than storing
			// 0.
			if (depth == null || depth <= 1) {
				probes.remove(defenderId);
			} else {
				probes.put(defenderId, depth - 1);
			}
			// Dropping the empty map makes the next enter on this thread build a fresh one.
			if (probes.isEmpty()) {
				PROBES.remove();
			}
		}
	}
}
