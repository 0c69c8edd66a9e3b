/*
 * Finds an owner's live Rozetsu summons across every server level and picks one of them. `collect`
 * builds the candidate list. `findLookedAt` and `findOldest` each call it again and choose from
 * the result, either the summon the owner is looking at or the one summoned earliest.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import com.miravio.jja.combat.targeting.LookTargeting;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

final class RozetsuActiveSummonIndex {
	/**
	 * Look-targeting reach used by `findLookedAt`.
	 */
	private static final double CANCEL_REACH = 32.0D;

	private RozetsuActiveSummonIndex() {
	}

	static List<Candidate> collect(ServerLevel level, Entity owner) {
		String ownerUuid = owner.m_20149_();
		// NBT `getDouble` returns 0 when the tag is missing, so an owner without "friend_num"
		// matches only summons whose "friend_num_worker" is also 0 or missing.
		double friendNum = owner.getPersistentData().m_128459_("friend_num");
		List<Candidate> activeSummons = new ArrayList<>();
		// Scans every loaded entity in every level, so the cost grows with the number of loaded
		// entities.
		for (ServerLevel serverLevel : level.m_7654_().m_129785_()) {
			for (Entity candidate : serverLevel.m_8583_()) {
				// Skips non-summons, dead or removed entities, domain entities, summons with
				// another owner UUID, and summons whose worker number differs; `Double.compare`
				// needs an exact match.
				if (!isRozetsuSummon(candidate)
						|| !candidate.m_6084_()
						|| candidate.m_213877_()
						|| candidate.getPersistentData().m_128471_("domain_entity")
						|| !ownerUuid.equals(candidate.getPersistentData().m_128461_("OWNER_UUID"))
						|| Double.compare(friendNum, candidate.getPersistentData().m_128459_("friend_num_worker")) != 0) {
					continue;
				}
				activeSummons.add(new Candidate(
						candidate,
						EntityPersistentData.get(candidate, RozetsuEntityData.SUMMONED_GAME_TIME).longValue()
				));
			}
		}
		return activeSummons;
	}

	@Nullable
	static Entity findLookedAt(ServerLevel level, Entity owner) {
		// `collect` spans all levels, so the predicate also requires the hit to be in the owner's
		// level.
		List<Entity> activeSummons = collect(level, owner).stream()
				.map(Candidate::entity)
				.toList();
		LookTargeting.EntityHit<Entity> target = LookTargeting.findNearestEntityInReach(
				level,
				owner,
				CANCEL_REACH,
				0.30D,
				entity -> activeSummons.contains(entity) && entity.m_9236_() == level
		);
		return target == null ? null : target.entity();
	}

	@Nullable
	static Entity findOldest(ServerLevel level, Entity owner) {
		// Earliest game time wins, and a tie goes to the lower entity id. Example: times 100, 100
		// and 90 pick the 90 entity; two at 100 pick the lower id. Returns null when there are no
		// candidates.
		return collect(level, owner).stream()
				.min(Comparator.comparingLong(Candidate::summonedGameTime)
						.thenComparingInt(candidate -> candidate.entity().m_19879_()))
				.map(Candidate::entity)
				.orElse(null);
	}

	private static boolean isRozetsuSummon(Entity entity) {
		return JjcEntityKinds.is(entity, JjcEntityKind.RozetsuShikigamiEntity)
				|| JjcEntityKinds.is(entity, JjcEntityKind.RozetsuShikigamiVesselEntity)
				|| JjcEntityKinds.is(entity, JjcEntityKind.RozetsuShikigamiVessel2Entity);
	}

	record Candidate(Entity entity, long summonedGameTime) {
	}
}
