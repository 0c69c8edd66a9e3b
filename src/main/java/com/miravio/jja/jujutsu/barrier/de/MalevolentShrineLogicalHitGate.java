/*
 * For each owner, keeps the game time of its current hit batch and the UUIDs hit in it. A new game
 * time replaces the whole set rather than adding to it. Owners are held as weak map keys so that
 * discarded entities can be collected, and mark is synchronized because the map is static and
 * shared.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

/**
 * Lets each owner hit a given target at most once per server tick.
 */
final class MalevolentShrineLogicalHitGate {
	private static final WeakHashMap<Entity, TickHits> HITS = new WeakHashMap<>();

	private MalevolentShrineLogicalHitGate() {
	}

	static synchronized boolean mark(Entity owner, Entity target) {
		if (owner == null || target == null) {
			return false;
		}

		// The game time comes from the owner's level, so hits recorded at an earlier time are
		// dropped at the first mark of a new tick.
		long gameTime = owner.m_9236_().m_46467_();
		TickHits current = HITS.get(owner);
		boolean sameServerTick = current != null && current.gameTime() == gameTime;
		boolean targetAlreadyHit = sameServerTick && current.targets().contains(target.m_20148_());
		if (!accepts(sameServerTick, targetAlreadyHit)) {
			return false;
		}

		if (!sameServerTick) {
			current = new TickHits(gameTime, new HashSet<>());
			HITS.put(owner, current);
		}
		// Returns true only for a UUID not already in this tick's set.
		return current.targets().add(target.m_20148_());
	}

	static boolean accepts(boolean sameServerTick, boolean targetAlreadyHit) {
		return !sameServerTick || !targetAlreadyHit;
	}

	private record TickHits(long gameTime, Set<UUID> targets) {
	}
}
