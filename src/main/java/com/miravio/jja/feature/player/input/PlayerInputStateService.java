/*
 * Tracks which input keys each entity UUID holds, in a concurrent map of enum sets. Updates build
 * a new set inside compute instead of changing the stored one, so a set already returned to isHeld
 * is never modified afterwards.
 */
package com.miravio.jja.feature.player.input;

import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

final class PlayerInputStateService {
	/**
	 * A missing entry means no key is held; entries are removed rather than kept as empty sets.
	 */
	private static final Map<UUID, EnumSet<JjaPlayerInputKey>> HELD_KEYS = new ConcurrentHashMap<>();

	private PlayerInputStateService() {
	}

	static boolean isHeld(@Nullable Entity entity, JjaPlayerInputKey key) {
		if (entity == null || key == null) {
			return false;
		}

		var heldKeys = HELD_KEYS.get(entity.m_20148_());
		return heldKeys != null && heldKeys.contains(key);
	}

	static void setHeld(@Nullable Entity entity, JjaPlayerInputKey key, boolean held) {
		if (entity == null || key == null) {
			return;
		}

		var playerId = entity.m_20148_();
		if (held) {
			HELD_KEYS.compute(playerId, (uuid, existing) -> {
				// The existing set is copied before adding, which keeps stored sets unchanged once
				// they are published.
				var updated = existing == null ? EnumSet.noneOf(JjaPlayerInputKey.class) : EnumSet.copyOf(existing);
				updated.add(key);
				return updated;
			});
			return;
		}

		// Drop the entry entirely once no keys remain held.
		HELD_KEYS.computeIfPresent(playerId, (uuid, existing) -> {
			var updated = EnumSet.copyOf(existing);
			updated.remove(key);
			// Returning null from computeIfPresent removes the mapping, so releasing the last held
			// key deletes the entry.
			return updated.isEmpty() ? null : updated;
		});
	}

	static void clear(@Nullable Entity entity) {
		if (entity == null) {
			return;
		}

		HELD_KEYS.remove(entity.m_20148_());
	}
}
