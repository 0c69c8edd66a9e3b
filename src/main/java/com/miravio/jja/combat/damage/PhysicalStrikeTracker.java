/*
 * Keeps a per-thread map from entity UUID to the last classified strike, stamped with the entity's
 * skill id at the moment it was recorded. Recording and resolving both do nothing unless the
 * entity's physical attack scope is active. A resolve returns the stored kind only while the
 * current skill id still matches the stamp. Clearing removes the entry and drops the thread's map
 * once it is empty, so each thread sees only what it recorded itself.
 */
package com.miravio.jja.combat.damage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Remembers an entity's current punch/kick strike per thread, tied to the active skill. */
public final class PhysicalStrikeTracker {
	/**
	 * The map is created lazily on the first record, so a null map means nothing is recorded on
	 * this thread.
	 */
	private static final ThreadLocal<Map<UUID, Strike>> STRIKES = new ThreadLocal<>();

	private PhysicalStrikeTracker() {
	}

	public static void record(@Nullable Entity entity, @Nullable String animationName) {
		PhysicalStrikeKind kind = PhysicalStrikeKind.fromAnimationName(animationName);
		// Unrecognized animations are ignored rather than stored, so a later unknown animation
		// never overwrites an earlier punch or kick.
		if (entity == null || kind == PhysicalStrikeKind.UNKNOWN
				|| !AttackExecutionScopes.isPhysicalActive(entity)) {
			return;
		}

		Map<UUID, Strike> strikes = STRIKES.get();
		if (strikes == null) {
			strikes = new HashMap<>();
			STRIKES.set(strikes);
		}

		// A later record for the same entity replaces the earlier strike.
		strikes.put(entity.m_20148_(), new Strike(kind, AttackOriginContext.currentSkillId(entity)));
	}

	public static PhysicalStrikeKind resolve(@Nullable Entity entity) {
		if (entity == null || !AttackExecutionScopes.isPhysicalActive(entity)) {
			return PhysicalStrikeKind.UNKNOWN;
		}

		Map<UUID, Strike> strikes = STRIKES.get();
		if (strikes == null) {
			return PhysicalStrikeKind.UNKNOWN;
		}

		Strike strike = strikes.get(entity.m_20148_());
		// A strike recorded during skill 4201 reads as UNKNOWN once the current skill is 4203, so
		// a strike from one skill does not carry over into the next.
		return strike != null && strike.skillId == AttackOriginContext.currentSkillId(entity)
				? strike.kind
				: PhysicalStrikeKind.UNKNOWN;
	}

	/**
	 * Package-private, so only code in this package can discard an entity's strike.
	 */
	static void clear(@Nullable Entity entity) {
		if (entity == null) {
			return;
		}

		Map<UUID, Strike> strikes = STRIKES.get();
		if (strikes == null) {
			return;
		}

		strikes.remove(entity.m_20148_());
		// Removing the ThreadLocal value when the map is empty lets the next record start with a
		// fresh map.
		if (strikes.isEmpty()) {
			STRIKES.remove();
		}
	}

	private record Strike(PhysicalStrikeKind kind, int skillId) {
	}
}
