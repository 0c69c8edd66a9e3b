/*
 * Moves Rozetsu vessel records between states when a source dies, a vessel dies or a shikigami is
 * recalled. Each path edits the affected player's RozetsuPlayerState through the repository and
 * syncs that player only when the edit reports a change. It then strips the snatched technique
 * from the entities involved.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuPlayerState;
import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuStateRepository;
import com.miravio.jja.jujutsu.ct.jjc.character.rozetsu.RozetsuShikigamiLifetimeRules;
import com.miravio.jja.player.state.PlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class RozetsuVesselStateTransitions {
	private RozetsuVesselStateTransitions() {}

	/**
	 * Does nothing on a client level; on a server it forgets the source in
	 * RozetsuSnatchAcquisition and removes its stored and active records from each online player.
	 * Each player that lost one is synced, and then RozetsuSummonControl clears the technique tied
	 * to that source.
	 */
	static void removeSourceFromAllPlayers(LivingEntity source) {
		if (!(source.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		UUID sourceId = source.m_20148_();
		RozetsuSnatchAcquisition.forgetSource(sourceId);
		MinecraftServer server = level.m_7654_();
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			if (RozetsuStateRepository.removeBySource(player, sourceId)) {
				PlayerStates.sync(player);
			}
		}
		RozetsuSummonControl.clearSnatchedTechniqueForSource(server, sourceId);
	}

	static void removeInheritedVesselOnDeath(LivingEntity entity) {
		if (!RozetsuSummonControl.hasSnatchedTechnique(entity)) {
			return;
		}
		// Only the owner's active record is removed, so the technique is lost rather than returned
		// to storage; without a recorded source, a parsable owner or a server, the state is left
		// alone but the entity's technique is still cleared.
		UUID sourceId = EntityPersistentData.contains(entity, RozetsuEntityData.SNATCHED_SOURCE_UUID)
				? EntityPersistentData.get(entity, RozetsuEntityData.SNATCHED_SOURCE_UUID)
				: null;
		UUID ownerId = RozetsuServerEntityLookup.parseUuid(JjcEntityRelations.ownerUuid(entity));
		if (sourceId != null && ownerId != null && entity.m_20194_() != null) {
			ServerPlayer owner = entity.m_20194_().m_6846_().m_11259_(ownerId);
			if (RozetsuStateRepository.removeActive(owner, sourceId)) {
				PlayerStates.sync(owner);
			}
		}
		RozetsuSummonControl.clearSnatchedTechnique(entity);
	}

	/**
	 * Recalling a Rozetsu shikigami returns its active technique entry to the
	 * owner's stored entries instead of dropping it.
	 */
	static boolean prepareRecallWithoutDeath(Entity entity) {
		if (!RozetsuShikigamiLifetimeRules.isRozetsuShikigami(entity)) {
			return false;
		}
		restoreActiveForRecall(entity);
		return true;
	}

	static void restoreActiveForRecall(Entity entity) {
		if (entity == null || !RozetsuSummonControl.hasSnatchedTechnique(entity)) {
			return;
		}
		UUID sourceId = RozetsuItemVesselService.resolveSourceId(entity);
		UUID ownerId = RozetsuServerEntityLookup.parseUuid(JjcEntityRelations.ownerUuid(entity));
		// If the source id, owner id or server is unknown, the technique is cleared with no state
		// change.
		if (sourceId == null || ownerId == null || entity.m_20194_() == null) {
			RozetsuSummonControl.clearSnatchedTechnique(entity);
			return;
		}
		ServerPlayer owner = entity.m_20194_().m_6846_().m_11259_(ownerId);
		// First tries to move the active record back into stored entries. For an item-origin
		// vessel with nothing to restore, a fresh stored entry is built from the entity, so the
		// item technique is kept. An offline owner gets no change.
		boolean changed = owner != null && RozetsuStateRepository.restoreActive(owner, sourceId);
		if (owner != null && !changed && RozetsuItemVesselService.isItemOrigin(entity)) {
			RozetsuPlayerState.Entry entry = RozetsuItemVesselService.createPlayerStateEntry(entity, sourceId);
			if (entry != null) {
				RozetsuStateRepository.addOrUpdate(owner, entry);
				changed = true;
			}
		}
		// changed can only be true when owner is non-null, so the sync below has a player.
		if (changed) {
			PlayerStates.sync(owner);
		}
		// Reached on every path past the checks above, so the recalled entity does not keep the
		// technique.
		RozetsuSummonControl.clearSnatchedTechnique(entity);
	}
}
