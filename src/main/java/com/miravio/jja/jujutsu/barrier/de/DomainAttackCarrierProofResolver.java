/*
 * Resolves whether an entity is a domain sure-hit carrier and, if so, returns a proof record
 * describing the owner's domain. The checks run in order: the stored sure-hit flag and DOMAIN
 * origin, a positive skill id, an owner sharing the source's m_9236_() value, a live matching
 * assignment for ServerPlayer owners, and finally an owner domain that has sure-hit and a center.
 * The first failed check returns null.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class DomainAttackCarrierProofResolver {
	private DomainAttackCarrierProofResolver() {
	}

	@Nullable
	static DomainAttackCarrierProof resolve(@Nullable Entity source) {
		// Both the flag and the DOMAIN origin must be present; either one alone is rejected.
		if (source == null || !EntityPersistentData.get(source, DomainEntityData.IMBUED_PROJECTILE_SURE_HIT)
				|| AttackOrigin.storedOrigin(source) != JjaTechniqueAttackOrigin.DOMAIN) {
			return null;
		}
		int skillId = AttackOrigin.skillId(source);
		if (skillId <= 0) {
			return null;
		}
		CompoundTag sourceData = source.getPersistentData();
		String sessionId = EntityPersistentData.get(sourceData, DomainEntityData.IMBUED_PROJECTILE_SESSION_ID);
		String assignmentKey = EntityPersistentData.get(sourceData, DomainEntityData.IMBUED_PROJECTILE_ASSIGNMENT_KEY);
		Entity owner = DomainAttackCarrierProvenance.resolveAttackOwner(source);
		if (owner == null || owner.m_9236_() != source.m_9236_()) {
			return null;
		}
		// Only player owners are tied to a live assignment: the stored session id and assignment
		// key must still match an active SURE_HIT skill. Other owners skip this check.
		if (owner instanceof ServerPlayer player && !DomainProjectileExecutionScope.isAssignedDomainSkillActive(player, skillId,
				assignmentKey, sessionId, DomainImbueMode.SURE_HIT)) {
			return null;
		}
		DomainStateView state = DomainStateView.of(owner);
		Vec3 center = state.center();
		if (!state.hasSureHit() || center == null) {
			return null;
		}
		// The radius is the owner's effective radius derived from the configured one, so the proof
		// reflects the domain's size at resolve time.
		double radius = state.effectiveRadius(DomainExpansionRadiusService.configuredRadius());
		return new DomainAttackCarrierProof(owner, center, radius, skillId, assignmentKey, sessionId);
	}

	record DomainAttackCarrierProof(Entity owner, Vec3 center, double radius, int skillId, String assignmentKey, String sessionId) {
	}
}
