/*
 * Records a pending summon control when a server player starts a technique, then stamps that
 * control onto the summons that spawn shortly afterwards. onTechniqueStarted looks up the summon
 * for the player's active technique and selection, and reads the player's stored mode for its
 * control key. It stores the result, keyed by the player's UUID, with a fresh activation id, the
 * expected entity types, a count and an expiry tick. tryApplyPending finds the entry through the
 * entity's owner UUID and writes the activation id, key and mode into the entity's persistent
 * data. Each tagged summon uses up one of the count, and the entry is dropped when it runs out,
 * expires or is cleared.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;

public final class SummonControlRuntime {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Keyed by owner UUID, so a player holds at most one pending control and a new activation
	 * replaces the previous one.
	 */
	private static final Map<UUID, PendingControl> PENDING_CONTROLS = new ConcurrentHashMap<>();

	private SummonControlRuntime() {
	}

	public static void onTechniqueStarted(Entity entity) {
		if (!(entity instanceof ServerPlayer player)) {
			return;
		}
		JjcPlayerState playerVariables = JjcPlayerStates.find(player);
		if (playerVariables == null
				|| !ProgressionStateRepository.isAvailable(player)) {
			// Clears any earlier entry so an old activation cannot tag summons from this one.
			PENDING_CONTROLS.remove(player.m_20148_());
			return;
		}
		int activeCtId = JjcPlayerStates.activeTechniqueId(player);
		int selectedTechnique =
				(int) Math.round(playerVariables.PlayerSelectCurseTechnique);
		SummonEnhancementPolicyCatalog.ResolvedSummon resolvedSummon =
				SummonEnhancementPolicyCatalog.resolve(
				player,
				activeCtId,
				selectedTechnique,
				playerVariables.PlayerSelectCurseTechniqueName);
		if (resolvedSummon == null) {
			PENDING_CONTROLS.remove(player.m_20148_());
			return;
		}
		String controlKey = resolvedSummon.controlKey();
		SummonControlMode mode =
				SummonControlStateRepository.mode(player, activeCtId, controlKey);
		// The expiry is the current game time plus the skill's window, so an activation at tick
		// 1000 for skill 3705 expires at 1040; the random activation id lets each summon be tagged
		// only once per activation.
		PENDING_CONTROLS.put(
				player.m_20148_(),
				new PendingControl(
						UUID.randomUUID(),
						controlKey,
						mode,
						resolvedSummon.expectedEntityTypes(),
						resolvedSummon.expectedCount(),
						player.m_284548_().m_46467_()
								+ resolveControlApplicationWindowTicks(resolvedSummon)));
	}

	public static void tryApplyPending(Entity entity) {
		// Only living entities with a parseable owner UUID go on to the lookup.
		if (!(entity instanceof LivingEntity livingEntity)
				|| entity.m_9236_().m_5776_()) {
			return;
		}
		UUID ownerId = parseOwnerId(entity);
		if (ownerId == null) {
			return;
		}
		tryApplyPending(ownerId, livingEntity);
	}

	public static void clearRuntimeState(Entity entity) {
		if (entity != null) {
			PENDING_CONTROLS.remove(entity.m_20148_());
		}
	}

	// Number of ticks after activation during which newly spawned summons pick up the pending control.
	private static long resolveControlApplicationWindowTicks(
			SummonEnhancementPolicyCatalog.ResolvedSummon resolvedSummon) {
		// Skill ids that are not listed fall back to 120 ticks, so 3706 gives 40 and 4305 gives
		// 80.
		return switch (resolvedSummon.skillId()) {
			case 806, 807, 809, 810 -> 80L;
			case 3305, 3307, 3505 -> 80L;
			case 3705, 3706 -> 40L;
			case 4305, 4306 -> 80L;
			default -> 120L;
		};
	}

	private static void tryApplyPending(UUID ownerId, LivingEntity summon) {
		PendingControl pendingControl = PENDING_CONTROLS.get(ownerId);
		if (pendingControl == null) {
			return;
		}
		long gameTime = summon.m_9236_().m_46467_();
		// The comparison is strict, so a summon seen exactly at the expiry tick is still tagged; a
		// stale entry is only removed when a later lookup finds it.
		if (pendingControl.expiresAtGameTime() < gameTime) {
			PENDING_CONTROLS.remove(ownerId);
			return;
		}
		boolean expectedEntityType =
				pendingControl.expectedEntityTypes().contains(summon.m_6095_());
		// An entity that already carries this activation id is skipped, so handling the same
		// summon twice does not use up the count.
		boolean alreadyApplied = pendingControl.activationId().toString().equals(
				EntityPersistentData.get(summon, SummonEntityData.CONTROL_ACTIVATION_ID));
		if (!expectedEntityType || alreadyApplied) {
			return;
		}

		EntityPersistentData.set(summon, SummonEntityData.CONTROL_ACTIVATION_ID,
				pendingControl.activationId().toString());
		EntityPersistentData.set(summon, SummonEntityData.CONTROL_KEY,
				pendingControl.controlKey());
		EntityPersistentData.set(summon, SummonEntityData.CONTROL_MODE,
				pendingControl.mode().id());
		// Records are immutable, so the count is lowered by storing a new record: with a count of
		// 3 the entry holds 2, then 1, and the third summon removes it; a count of 1 or less
		// removes it right away.
		if (pendingControl.remainingCount() <= 1) {
			PENDING_CONTROLS.remove(ownerId);
		} else {
			PENDING_CONTROLS.put(
					ownerId,
					new PendingControl(
							pendingControl.activationId(),
							pendingControl.controlKey(),
							pendingControl.mode(),
							pendingControl.expectedEntityTypes(),
							pendingControl.remainingCount() - 1,
							pendingControl.expiresAtGameTime()));
		}
	}

	private static UUID parseOwnerId(Entity entity) {
		// Returns null for a missing, empty or malformed owner string, and only the malformed case
		// is logged.
		String rawOwnerId = JjcEntityRelations.ownerUuid(entity);
		if (rawOwnerId == null || rawOwnerId.isEmpty()) {
			return null;
		}
		try {
			return UUID.fromString(rawOwnerId);
		} catch (IllegalArgumentException exception) {
			LOGGER.warn("Invalid summon owner UUID '{}' on entity {}.",
					rawOwnerId, entity, exception);
			return null;
		}
	}

	/**
	 * One activation's control: the id stamped on summons, the key and mode to write, the types
	 * that qualify, how many summons are still to tag, and the last game tick at which tagging is
	 * allowed.
	 */
	private record PendingControl(
			UUID activationId,
			String controlKey,
			SummonControlMode mode,
			Set<EntityType<?>> expectedEntityTypes,
			int remainingCount,
			long expiresAtGameTime) {
	}
}
