/*
 * Guards an entity's body-part state across operations that could reset it. A snapshot is pushed
 * at the start, and at the finish the latest one is popped, written back and synced. Snapshots are
 * kept in a stack per entity UUID, so nested transactions unwind last in, first out.
 */
package com.miravio.jja.jujutsu.body;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

final class BodyHealthResetTransactionService {

	/**
	 * Worked example: two begins for one entity give a deque of two. The first finish restores the
	 * inner snapshot, and the second restores the outer one and removes the key.
	 */
	private static final Map<UUID, Deque<CompoundTag>> RESET_SNAPSHOTS = new ConcurrentHashMap<>();

	private BodyHealthResetTransactionService() {
	}

	static void beginResetTransaction(Entity entity) {
		LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
		PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
		if (livingEntity == null || state == null) {
			return;
		}
		RESET_SNAPSHOTS.computeIfAbsent(livingEntity.m_20148_(), ignored -> new ArrayDeque<>()).push(BodyHealthStateCodec.snapshot(state));
	}

	static void finishResetTransaction(Entity entity) {
		LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
		PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
		if (livingEntity == null || state == null) {
			return;
		}
		Deque<CompoundTag> snapshots = RESET_SNAPSHOTS.get(livingEntity.m_20148_());
		if (snapshots == null || snapshots.isEmpty()) {
			return;
		}
		CompoundTag snapshot = snapshots.pop();
		if (snapshots.isEmpty()) {
			// Removing the empty deque keeps the map from holding an entry for every entity that
			// was ever reset.
			RESET_SNAPSHOTS.remove(livingEntity.m_20148_());
		}
		try {
			if (livingEntity instanceof Player player) {
				JjcBodyRuntime.refreshPhysicalAbility(player);
			}
		} finally {
			BodyHealthStateCodec.restoreSnapshot(state, snapshot, BodyHealthProfile.fromEntity(livingEntity));
			BodyHealthVanillaDataService.syncProjection(livingEntity, state);
			BodyHealthStateService.syncBodyAndPlayerState(livingEntity, state);
		}
	}

	static <T> T preserveDamageModel(Entity entity, Supplier<T> action) {
		beginResetTransaction(entity);
		// finishResetTransaction sits in finally, so the snapshot is restored even when the action
		// throws.
		try {
			return action.get();
		} finally {
			finishResetTransaction(entity);
		}
	}

	static void preserveDamageModel(Entity entity, Runnable action) {
		preserveDamageModel(entity, () -> {
			action.run();
			return null;
		});
	}

	static boolean clearAllEffectsPreservingDamageModel(LivingEntity entity) {
		return preserveDamageModel(entity, (Supplier<Boolean>)entity::m_21219_);
	}
}
