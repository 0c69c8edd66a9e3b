/*
 * Tags projectiles and ranged ammo that a server player spawns during a domain-owned technique, so
 * later code can treat them as sure-hit domain attacks. recordDirectProjectileEmission first
 * strips any earlier domain marks from the spawned entity. It then resolves the player's current
 * sure-hit candidate, and if the entity is a carrier and the player's session still assigns that
 * candidate, it writes a DOMAIN attack context and the session and assignment keys into the
 * entity's persistent data. resolveStoredAttackOwner finds who launched an attack entity.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackContext;
import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackOrigin;

import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.BlueEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;

/** Projectile/ranged-ammo support for the domain-imbued runtime subsystem. */
final class DomainImbuedProjectileSupport {
	/**
	 * Persistent-data number key; any nonzero value makes an entity a sure-hit carrier in
	 * isSureHitCarrier.
	 */
	private static final String KEY_NAME_RANGED_RANGED = "NameRanged_ranged";
	/**
	 * Entity type tag forge:ranged_ammo, checked against the entity's type by isRangedAmmo.
	 */
	private static final TagKey<EntityType<?>> RANGED_AMMO_TAG = TagKey.m_203882_(Registries.f_256939_,
			ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));

	private DomainImbuedProjectileSupport() {
	}

	static boolean isRangedAmmo(Entity entity) {
		return entity != null && entity.m_6095_().m_204039_(RANGED_AMMO_TAG);
	}

	/**
	 * Ranged ammo takes exactly the same marking path as direct projectiles.
	 */
	static void recordRangedAmmoEmission(
			@Nullable Entity source,
			@Nullable Entity spawnedEntity) {
		recordDirectProjectileEmission(source, spawnedEntity);
	}

	static void recordDirectProjectileEmission(
			@Nullable Entity source,
			@Nullable Entity spawnedEntity) {
		// Skips sources that are not server players, a null spawn, and sources whose level answers
		// true to m_5776_.
		if (!(source instanceof ServerPlayer player) || spawnedEntity == null
				|| source.m_9236_().m_5776_()) {
			return;
		}
		// Clearing runs before any candidate check, so an entity that fails a later check keeps no
		// stale domain marks.
		clearExplicitDomainProjectile(spawnedEntity);
		DomainImbueCandidate candidate = resolveCurrentDomainImbuedEmissionCandidate(player);
		if (candidate == null) {
			return;
		}
		markExplicitDomainProjectile(player, spawnedEntity, candidate);
	}

	/**
	 * Owner lookup order is the stored owner UUID, then the projectile's own owner, then the
	 * runtime API's direct-owner lookup. Each later step runs only when the earlier one yields
	 * null.
	 */
	@Nullable
	static Entity resolveStoredAttackOwner(@Nullable Entity attackEntity) {
		if (attackEntity == null) {
			return null;
		}
		UUID ownerUuid = JjaTechniqueAttackContext.resolveStoredOwnerUuid(attackEntity);
		if (ownerUuid != null) {
			Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveOwnerByUuid(attackEntity.m_9236_(), ownerUuid.toString());
			if (owner != null) {
				return owner;
			}
		}
		if (attackEntity instanceof Projectile projectile) {
			Entity projectileOwner = projectile.m_19749_();
			if (projectileOwner != null) {
				return projectileOwner;
			}
		}
		return JjaJujutsucraftRuntimeApi.jjaResolveDirectOwner(attackEntity.m_9236_(), attackEntity);
	}

	static void markExplicitDomainProjectile(
			ServerPlayer player,
			Entity spawnedEntity,
			DomainImbueCandidate candidate) {
		// The spawned entity must be a carrier, and the player's own stored attack origin must
		// still be DOMAIN.
		if (player == null || spawnedEntity == null || candidate == null || !isSureHitCarrier(spawnedEntity)
				|| JjaTechniqueAttackContext.resolveStoredOrigin(player) != JjaTechniqueAttackOrigin.DOMAIN) {
			return;
		}
		String sessionId = DomainImbueService.resolveActiveSessionId(player);
		// A blank session id, a session that no longer matches, or a candidate that is no longer
		// assigned in SURE_HIT mode for this session all leave the entity unmarked.
		if (sessionId.isBlank() || !DomainImbueService.matchesActiveSession(player, sessionId)
				|| DomainImbueService.findAssignedCandidate(player, candidate.skillId(), candidate.assignmentKey(),
				sessionId, DomainImbueMode.SURE_HIT) == null) {
			return;
		}
		// Records the DOMAIN origin, the skill id and the player's UUID on the spawned entity.
		JjaTechniqueAttackContext.write(spawnedEntity, JjaTechniqueAttackOrigin.DOMAIN, candidate.skillId(), player.m_20148_());
		spawnedEntity.getPersistentData().m_128379_("jja_domain_imbued_projectile_sure_hit", true);
		spawnedEntity.getPersistentData().m_128359_("jja_domain_imbued_projectile_session_id", sessionId);
		spawnedEntity.getPersistentData().m_128359_("jja_domain_imbued_projectile_assignment_key",
				candidate.assignmentKey());
		// The runtime service hears of the emission only after every mark has been written.
		DomainImbuedTechniqueRuntimeService.recordDomainOwnedAttackEmission(player);
	}

	static void clearExplicitDomainProjectile(@Nullable Entity entity) {
		if (entity == null) {
			return;
		}
		entity.getPersistentData().m_128473_("jja_domain_imbued_projectile_sure_hit");
		entity.getPersistentData().m_128473_("jja_domain_imbued_projectile_session_id");
		entity.getPersistentData().m_128473_("jja_domain_imbued_projectile_assignment_key");
		// The attack context is cleared only when its origin is DOMAIN, so contexts from other
		// origins survive.
		if (JjaTechniqueAttackContext.resolveStoredOrigin(entity) == JjaTechniqueAttackOrigin.DOMAIN) {
			JjaTechniqueAttackContext.clear(entity);
		}
	}

	/**
	 * Because && binds tighter than ||, this needs a DOMAIN origin and at least one of the two
	 * runtime scopes (domain-owned execution or technique attack scope) to be active. It returns
	 * null on any failed step.
	 */
	@Nullable
	private static DomainImbueCandidate resolveCurrentDomainImbuedEmissionCandidate(ServerPlayer player) {
		if (player == null || JjaTechniqueAttackContext.resolveStoredOrigin(player) != JjaTechniqueAttackOrigin.DOMAIN
				|| !DomainImbuedTechniqueRuntimeService.isDomainOwnedExecutionActive(player)
						&& !DomainImbuedTechniqueRuntimeService.isDomainTechniqueAttackScopeActive(player)) {
			return null;
		}
		int skillId = JjaTechniqueAttackContext.resolveAttackSkillId(player);
		// The attack skill id must be positive, and the player's domain must have sure-hit.
		if (skillId <= 0 || !DomainStateView.of(player).hasSureHit()) {
			return null;
		}
		// The session is ensured before its id is read; an id that is still blank afterwards means
		// no candidate.
		DomainImbueService.ensureActiveDomainImbueSession(player);
		if (DomainImbueService.resolveActiveSessionId(player).isBlank()) {
			return null;
		}
		return DomainImbueService.findAssignedCandidate(player, skillId, DomainImbueMode.SURE_HIT);
	}

	private static boolean isSureHitCarrier(Entity entity) {
		// Carriers are projectiles, tagged ranged ammo, BlueEntity, or entities with a nonzero
		// value under the ranged key.
		return entity instanceof Projectile || isRangedAmmo(entity) || entity instanceof BlueEntity
				|| entity.getPersistentData().m_128459_(KEY_NAME_RANGED_RANGED) != 0.0D;
	}
}
