/*
 * Stamps domain sure-hit provenance onto newly joined carrier entities in the same keys that
 * DomainAttackCarrierProofResolver later reads. recordJoinedCarrier tries three routes in order.
 * First it copies a valid proof from the carrier's direct source. Failing that, a ServerPlayer
 * owner marks it through the current assigned imbue candidate. Any other owner marks it while
 * DomainActiveTickContext reports that owner active. Every route that marks ends in
 * writeProvenance, which writes the origin, skill id, owner UUID, sure-hit flag, session id and
 * assignment key together.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

final class DomainAttackCarrierProvenance {
	private DomainAttackCarrierProvenance() {
	}

	static void recordJoinedCarrier(@Nullable Entity carrier) {
		// Carriers are skipped when null or when m_5776_() is true on their m_9236_() value, so
		// provenance is only written where it is false.
		if (carrier == null || carrier.m_9236_().m_5776_()) {
			return;
		}
		Entity directSource = resolveDirectSource(carrier);
		// Copying comes first, so a carrier spawned by an already-proven carrier inherits that
		// carrier's skill, session and assignment instead of reading the owner's current state.
		if (copyCurrentProjectileProof(directSource, carrier)) {
			return;
		}
		Entity owner = resolveAttackOwner(carrier);
		if (owner == null || owner.m_9236_() != carrier.m_9236_()) {
			return;
		}
		if (owner instanceof ServerPlayer player) {
			DomainImbueCandidate candidate = resolveCurrentAssignedCandidate(player);
			if (candidate != null) {
				markAssignedDomainCarrier(player, carrier, candidate);
			}
			// Player owners return here even without a candidate, so they never reach the
			// native-domain path below.
			return;
		}
		if (DomainActiveTickContext.isActive(owner)) {
			markNativeDomainCarrier(owner, carrier);
		}
	}

	/**
	 * The stored owner UUID wins when JjcEntityRelations can resolve it. Otherwise it climbs from
	 * the direct source to its root living owner and falls back to the direct source itself when
	 * no root exists.
	 */
	@Nullable
	static Entity resolveAttackOwner(@Nullable Entity attackEntity) {
		if (attackEntity == null) {
			return null;
		}
		UUID ownerUuid = AttackOrigin.ownerUuid(attackEntity);
		if (ownerUuid != null) {
			Entity owner = JjcEntityRelations.resolve(attackEntity.m_9236_(), ownerUuid.toString());
			if (owner != null) {
				return owner;
			}
		}
		Entity directSource = resolveDirectSource(attackEntity);
		if (directSource == null) {
			return null;
		}
		Entity rootOwner = JjcEntityRelations.rootLivingOwner(attackEntity.m_9236_(), directSource);
		return rootOwner == null ? directSource : rootOwner;
	}

	@Nullable
	private static Entity resolveDirectSource(Entity carrier) {
		// A projectile's own m_19749_() owner is preferred, and the JjcEntityRelations
		// direct-owner link is used only when that is null.
		if (carrier instanceof Projectile projectile && projectile.m_19749_() != null) {
			return projectile.m_19749_();
		}
		return JjcEntityRelations.directOwner(carrier.m_9236_(), carrier);
	}

	private static boolean copyCurrentProjectileProof(@Nullable Entity source, Entity spawnedCarrier) {
		if (source == null || source.m_9236_() != spawnedCarrier.m_9236_()) {
			return false;
		}
		DomainAttackCarrierProofResolver.DomainAttackCarrierProof proof = DomainAttackCarrierProofResolver.resolve(source);
		if (proof == null) {
			return false;
		}
		// Player-owned proofs are copied only inside the current assigned projectile scope.
		// Non-player proofs instead need their owner active in DomainActiveTickContext.
		if (proof.owner() instanceof ServerPlayer
				&& !DomainProjectileExecutionScope.isCurrentAssignedDomainProjectileScope(source)) {
			return false;
		}
		if (proof.owner() instanceof ServerPlayer || DomainActiveTickContext.isActive(proof.owner())) {
			writeProvenance(spawnedCarrier, proof.owner(), proof.skillId(), proof.assignmentKey(), proof.sessionId());
			return true;
		}
		return false;
	}

	@Nullable
	private static DomainImbueCandidate resolveCurrentAssignedCandidate(ServerPlayer player) {
		// Because && binds tighter than ||, the player needs a DOMAIN origin and at least one of
		// the two execution scopes active.
		if (AttackOrigin.storedOrigin(player) != JjaTechniqueAttackOrigin.DOMAIN
				|| !DomainAssignedExecutionScope.isDomainOwnedExecutionActive(player)
						&& !DomainProjectileExecutionScope.isDomainTechniqueAttackScopeActive(player)) {
			return null;
		}
		int skillId = AttackOrigin.skillId(player);
		if (skillId <= 0 || !DomainStateView.of(player).hasSureHit()) {
			return null;
		}
		// ensureActive runs before activeId is read. A blank id afterwards means there is no
		// session, so no candidate is looked up.
		DomainImbueSessionRegistry.ensureActive(player);
		return DomainImbueSessionRegistry.activeId(player).isBlank() ? null
				: DomainImbueAssignmentQuery.findSkill(player, skillId, DomainImbueMode.SURE_HIT);
	}

	private static void markAssignedDomainCarrier(ServerPlayer player, Entity carrier, DomainImbueCandidate candidate) {
		String sessionId = DomainImbueSessionRegistry.activeId(player);
		// The active session id is re-read and re-verified, and the candidate's assignment must
		// exist in that exact session before anything is written.
		if (sessionId.isBlank() || !DomainImbueSessionRegistry.matchesActive(player, sessionId)
				|| DomainImbueAssignmentQuery.findSessionSkill(player, candidate.skillId(), candidate.assignmentKey(), sessionId,
						DomainImbueMode.SURE_HIT) == null) {
			return;
		}
		writeProvenance(carrier, player, candidate.skillId(), candidate.assignmentKey(), sessionId);
		DomainVirtualExecutionScope.recordDomainOwnedAttackEmission(player);
	}

	private static void markNativeDomainCarrier(Entity owner, Entity carrier) {
		if (!DomainStateView.of(owner).hasSureHit()) {
			return;
		}
		// The technique's current skill id is tried first, then the domain's own skill. Native
		// carriers carry empty assignment and session strings.
		int skillId = JjcTechniqueState.currentSkillId(owner);
		if (skillId <= 0) {
			skillId = DomainStateView.of(owner).skillDomain();
		}
		if (skillId <= 0) {
			return;
		}
		writeProvenance(carrier, owner, skillId, "", "");
	}

	private static void writeProvenance(Entity carrier, Entity owner, int skillId, String assignmentKey, String sessionId) {
		AttackOrigin.write(carrier, JjaTechniqueAttackOrigin.DOMAIN, skillId, owner.m_20148_());
		EntityPersistentData.set(carrier, DomainEntityData.IMBUED_PROJECTILE_SURE_HIT, true);
		EntityPersistentData.set(carrier, DomainEntityData.IMBUED_PROJECTILE_SESSION_ID, sessionId);
		EntityPersistentData.set(carrier, DomainEntityData.IMBUED_PROJECTILE_ASSIGNMENT_KEY, assignmentKey);
	}
}
