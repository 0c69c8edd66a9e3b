/*
 * Helpers that change the domain level for a session and look up sessions or entities. Each lookup
 * scans ScaledDomainCoordinator.SESSIONS or the level's entities in a straight line and returns
 * the first match, or null. Most session lookups accept only active sessions, while
 * findContainingDomainVisualInteriorSession ignores phase. The mutations clear shell holes and
 * portal pairs, remove the session's visual entities inside its slot, and remove the barrier
 * blocks recorded on the slot lease.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.BarrierBlockRestorationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** World mutation and lookups for scaled domain sessions. */
final class ScaledDomainWorldOperations {
	private ScaledDomainWorldOperations() {
	}

	static void resetShellDamage(ScaledDomainSession session) {
		// The hole set and the portal pairs are cleared together so that neither outlasts the
		// other.
		session.domainBoundaryHoles.clear();
		ScaledDomainBoundaryPortalSyncService
			.clearScaledDomainBoundaryPortals(
				session.scaledDomainBoundaryPortals
			);
	}

	static void discardInteriorDomainVisualEntities(
		ServerLevel domainLevel,
		ScaledDomainSession session
	) {
		// Matching entities are collected first and acted on after the scan, so the level's entity
		// collection is not changed while it is being iterated.
		List<Entity> residentVisualEntities = new ArrayList<>();
		for (Entity entity : domainLevel.m_8583_()) {
			if (
				DomainEntityRelocationRuntime
					.isSessionSceneVisualEntity(entity, session) &&
				DomainEntityRelocationRuntime.isInInteriorSlot(
					entity.m_20182_(),
					session.transform.interiorCenter()
				)
			) {
				residentVisualEntities.add(entity);
			}
		}
		for (Entity visualEntity : residentVisualEntities) {
			visualEntity.m_146870_();
		}
	}

	static void clearInteriorSlotBlocks(
		ServerLevel domainLevel,
		ScaledDomainSession session
	) {
		// Only remove barrier blocks generated for this arena.
		for (BlockPos blockPos : session.slotLease.generatedBlocks()) {
			BarrierBlockRestorationService.removeBarrierBlock(
				domainLevel,
				blockPos
			);
		}
		// Both recorded sets are emptied, although only generatedBlocks were removed from the
		// world above.
		session.slotLease.generatedBlocks().clear();
		session.slotLease.generatedBoundaryBlocks().clear();
	}

	/** Finds the session whose interior slot contains the entity, regardless of phase. */
	@Nullable
	static ScaledDomainSession
	findContainingDomainVisualInteriorSession(Entity entity) {
		// An entity outside the domain dimension cannot be in any slot, so the scan is skipped.
		if (entity.m_9236_().m_46472_() !=
			ScaledDomainContext.DOMAIN_DIMENSION
		) {
			return null;
		}
		// Because phase is not checked, building, releasing and discarding sessions can also match
		// here.
		for (ScaledDomainSession session : ScaledDomainCoordinator.SESSIONS
			.values()) {
			if (
				DomainEntityRelocationRuntime.isInInteriorSlot(
					entity.m_20182_(),
					session.transform.interiorCenter()
				)
			) {
				return session;
			}
		}
		return null;
	}

	@Nullable
	static ScaledDomainSession findContainingInteriorSession(
		LivingEntity entity
	) {
		// This overload has the same body as the Entity version and is chosen for LivingEntity
		// arguments; both accept only active sessions.
		for (ScaledDomainSession currentSession : ScaledDomainCoordinator
			.SESSIONS.values()) {
			if (
				!currentSession.isActive() ||
				entity.m_9236_().m_46472_() !=
					ScaledDomainContext.DOMAIN_DIMENSION ||
				!DomainEntityRelocationRuntime.isInInteriorSlot(
					entity.m_20182_(),
					currentSession.transform.interiorCenter()
				)
			) {
				continue;
			}
			return currentSession;
		}
		return null;
	}

	@Nullable
	static ScaledDomainSession findContainingInteriorSession(
		Entity entity
	) {
		for (ScaledDomainSession currentSession : ScaledDomainCoordinator
			.SESSIONS.values()) {
			if (
				!currentSession.isActive() ||
				entity.m_9236_().m_46472_() !=
					ScaledDomainContext.DOMAIN_DIMENSION ||
				!DomainEntityRelocationRuntime.isInInteriorSlot(
					entity.m_20182_(),
					currentSession.transform.interiorCenter()
				)
			) {
				continue;
			}
			return currentSession;
		}
		return null;
	}

	/** Finds the active session whose interior center is nearest to the position. */
	@Nullable
	static ScaledDomainSession findNearestProjectedSession(
		Vec3 interiorPosition
	) {
		ScaledDomainSession nearestSession = null;
		double nearestDistance = Double.MAX_VALUE;
		for (ScaledDomainSession currentSession : ScaledDomainCoordinator
			.SESSIONS.values()) {
			// Among active sessions, the smallest value for the interior center is kept, a tie
			// keeps the earlier one, and null is returned when no session is active.
			if (!currentSession.isActive()) {
				continue;
			}
			double distance = interiorPosition.m_82557_(
				currentSession.transform.interiorCenter()
			);
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearestSession = currentSession;
			}
		}
		return nearestSession;
	}

	/** Finds an entity in the level by UUID. */
	@Nullable
	static Entity findEntity(ServerLevel serverLevel, UUID uuid) {
		// The scan covers every entity in the level and returns null when no UUID matches.
		for (Entity entity : serverLevel.m_8583_()) {
			if (Objects.equals(entity.m_20148_(), uuid)) {
				return entity;
			}
		}
		return null;
	}

	@Nullable
	static LivingEntity findLivingEntity(ServerLevel serverLevel, UUID uuid) {
		Entity namedEntity = findEntity(serverLevel, uuid);
		// An entity with this UUID that is not a LivingEntity yields null.
		return namedEntity instanceof LivingEntity living ? living : null;
	}
}
