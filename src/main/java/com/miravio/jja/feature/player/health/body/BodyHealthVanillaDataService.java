/*
 * Keeps vanilla health and absorption values in step with a per-part body health state, in both
 * directions. The two capture methods record which synched-data accessors carry health and
 * absorption. handleSynchedEntityDataSet and handleLivingEntityAbsorptionWrite take writes made
 * elsewhere, turn them into body health changes through BodyHealthMutationService, and return true
 * when the write has been taken over. In the other direction, syncProjection scales total body
 * health onto vanilla max health and writes it along with absorption. Those writes run inside
 * runInternalVanillaDataWrite, so the per-thread depth makes both interception paths return false
 * and the writes cannot feed back.
 */
package com.miravio.jja.feature.player.health.body;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class BodyHealthVanillaDataService {
	/**
	 * Serves as a floor for max values so divisions never divide by zero, and as a dead band so
	 * tiny deltas count as no change.
	 */
	private static final float EPSILON = 0.0001f;
	// Per-thread nesting depth of vanilla data writes issued by this service itself.
	private static final ThreadLocal<Integer> INTERNAL_VANILLA_DATA_WRITES = ThreadLocal.withInitial(() -> 0);
	/**
	 * Stays null until captured, and syncRawVanillaHealthAndAbsorption then falls back to
	 * m_21153_; handleSynchedEntityDataSet matches it by reference identity.
	 */
	@Nullable
	private static EntityDataAccessor<Float> healthAccessor;
	@Nullable
	private static EntityDataAccessor<Float> playerAbsorptionAccessor;

	private BodyHealthVanillaDataService() {
	}

	/**
	 * Stores the accessor only when the initial value is a Float, which keeps the unchecked cast
	 * in castFloatAccessor consistent with the data type; any other value leaves the earlier
	 * capture in place.
	 */
	public static <T> void captureHealthAccessor(EntityDataAccessor<T> accessor, @Nullable T initialValue) {
		if (initialValue instanceof Float) {
			healthAccessor = castFloatAccessor(accessor);
		}
	}

	public static <T> void capturePlayerAbsorptionAccessor(EntityDataAccessor<T> accessor, @Nullable T initialValue) {
		if (initialValue instanceof Float) {
			playerAbsorptionAccessor = castFloatAccessor(accessor);
		}
	}

	/**
	 * Returns false for internal writes, non-living entities, non-Float values and accessors other
	 * than the two captured ones, so the caller carries on with the normal write in those cases.
	 */
	public static <T> boolean handleSynchedEntityDataSet(Entity entity, EntityDataAccessor<T> accessor, T value) {
		if (isInternalWrite() || !(entity instanceof LivingEntity livingEntity) || !(value instanceof Float floatValue)
				|| !canHandleExternalDataWrite(livingEntity)) {
			return false;
		}

		if (accessor == healthAccessor) {
			return handleExternalHealthWrite(livingEntity, floatValue);
		}
		if (accessor == playerAbsorptionAccessor) {
			return handleExternalAbsorptionWrite(livingEntity, floatValue);
		}
		return false;
	}

	public static boolean handleLivingEntityAbsorptionWrite(LivingEntity livingEntity, float amount) {
		// Players are excluded here, so their absorption is handled only through the synched-data
		// path with playerAbsorptionAccessor.
		if (isInternalWrite() || livingEntity instanceof Player || !canHandleExternalDataWrite(livingEntity)) {
			return false;
		}
		return handleExternalAbsorptionWrite(livingEntity, amount);
	}

	public static void syncProjection(@Nullable LivingEntity livingEntity, @Nullable PlayerBodyHealthState state) {
		// An uninitialized state is skipped, which leaves the vanilla values untouched rather than
		// projecting zero.
		if (livingEntity == null || livingEntity.m_9236_().m_5776_() || state == null || !state.isInitialized()) {
			return;
		}

		syncProjectedHealth(livingEntity, state);
	}

	private static void syncProjectedHealth(LivingEntity livingEntity, PlayerBodyHealthState state) {
		float projectedHealth = calculateProjectedHealth(livingEntity, state);
		float clampedProjectedHealth = clamp(projectedHealth, 0.0f,
				Math.max(livingEntity.m_21233_(), EPSILON));

		syncRawVanillaHealthAndAbsorption(livingEntity, clampedProjectedHealth, state.getTotalAbsorption());
	}

	public static void syncDeathProjection(@Nullable LivingEntity livingEntity) {
		if (livingEntity == null || livingEntity.m_9236_().m_5776_()) {
			return;
		}

		syncRawVanillaHealthAndAbsorption(livingEntity, 0.0f, 0.0f);
	}

	private static void syncRawVanillaHealthAndAbsorption(LivingEntity livingEntity, float health, float absorption) {
		// The writes below can reach the interception hooks again, and the raised depth makes
		// those hooks decline.
		runInternalVanillaDataWrite(() -> {
			if (healthAccessor != null) {
				livingEntity.m_20088_().m_135381_(healthAccessor, health);
			} else {
				livingEntity.m_21153_(health);
			}

			livingEntity.m_7911_(absorption);
		});
	}

	static boolean isInternalWrite() {
		return INTERNAL_VANILLA_DATA_WRITES.get() > 0;
	}

	/**
	 * Keeps a nesting counter instead of a flag, so an inner call's finally does not clear the
	 * outer call's marker; at depth zero the thread-local entry is removed.
	 */
	static void runInternalVanillaDataWrite(Runnable action) {
		if (action == null) {
			return;
		}

		INTERNAL_VANILLA_DATA_WRITES.set(INTERNAL_VANILLA_DATA_WRITES.get() + 1);
		try {
			action.run();
		} finally {
			int depth = INTERNAL_VANILLA_DATA_WRITES.get() - 1;
			if (depth <= 0) {
				INTERNAL_VANILLA_DATA_WRITES.remove();
			} else {
				INTERNAL_VANILLA_DATA_WRITES.set(depth);
			}
		}
	}

	static float calculateProjectedHealth(@Nullable LivingEntity livingEntity, @Nullable PlayerBodyHealthState state) {
		if (livingEntity == null || state == null || !state.isInitialized()) {
			return 0.0f;
		}

		float vanillaMax = Math.max(livingEntity.m_21233_(), EPSILON);
		float bodyMax = Math.max(state.getTotalMaxHealth(), EPSILON);
		// Example: body total 30 of 60 with vanilla max 20 gives 30 / 60 * 20 = 10; a total above
		// the body max still clamps to 20.
		return clamp(state.getTotalHealth() / bodyMax * vanillaMax, 0.0f, vanillaMax);
	}

	static boolean canHandleExternalDataWrite(@Nullable LivingEntity livingEntity) {
		return livingEntity != null
				&& !livingEntity.m_9236_().m_5776_()
				&& BodyHealthRules.isEnabled(livingEntity)
				&& livingEntity.isAddedToWorld();
	}

	private static boolean handleExternalHealthWrite(LivingEntity livingEntity, float targetHealth) {
		// Non-finite targets and targets of zero or below are declined, so such writes go ahead as
		// plain vanilla writes.
		if (!canHandleExternalDataWrite(livingEntity) || !shouldHandleExternalHealthTarget(targetHealth)) {
			return false;
		}

		PlayerBodyHealthState state = BodyHealthMutationService.ensureServerBodyHealthState(livingEntity);
		if (state == null) {
			return false;
		}

		float bodyDelta = resolveBodyDeltaFromVanillaHealthTarget(livingEntity, state, targetHealth);
		boolean changed;
		if (bodyDelta > EPSILON) {
			changed = BodyHealthMutationService.applyDistributedHeal(
					livingEntity, bodyDelta, BodyHealthHealContext.genericJjcHeal());
		} else if (bodyDelta < -EPSILON) {
			changed = BodyHealthMutationService.applyJjcHealthDelta(
					livingEntity, bodyDelta, BodyHealthHealContext.genericJjcHeal());
		} else {
			changed = false;
		}

		// When the body state did not change, the vanilla value is reprojected from the body state
		// instead of keeping the external target; true is returned either way.
		if (!changed) {
			syncProjection(livingEntity, state);
		}
		return true;
	}

	static boolean shouldHandleExternalHealthTarget(float targetHealth) {
		return Float.isFinite(targetHealth) && targetHealth > 0.0f;
	}

	private static boolean handleExternalAbsorptionWrite(LivingEntity livingEntity, float amount) {
		if (!canHandleExternalDataWrite(livingEntity)) {
			return false;
		}

		PlayerBodyHealthState state = BodyHealthMutationService.ensureServerBodyHealthState(livingEntity);
		if (state == null) {
			return false;
		}

		// The projection is always rewritten, but the full body and player sync runs only when the
		// stored absorption actually changed.
		boolean changed = state.setTotalAbsorption(amount);
		syncProjection(livingEntity, state);
		if (changed) {
			BodyHealthMutationService.syncBodyAndPlayerState(livingEntity, state);
		}
		return true;
	}

	// Maps a vanilla health target onto the body health scale; a target above vanilla max means a full heal.
	private static float resolveBodyDeltaFromVanillaHealthTarget(
			LivingEntity livingEntity,
			PlayerBodyHealthState state,
			float targetHealth) {
		float vanillaMax = Math.max(livingEntity.m_21233_(), EPSILON);
		// Example: with vanilla max 20, a target of 25 gives the body's full missing health (max
		// minus total, never negative).
		if (targetHealth > vanillaMax + EPSILON) {
			return Math.max(state.getTotalMaxHealth() - state.getTotalHealth(), 0.0f);
		}

		float currentProjection = clamp(livingEntity.m_21223_(), 0.0f, vanillaMax);
		float projectedDelta = clamp(targetHealth, 0.0f, vanillaMax) - currentProjection;
		// Example: vanilla max 20, current 10, target 15 and body max 60 give (15 - 10) / 20 * 60
		// = 15 body health.
		return projectedDelta / vanillaMax * Math.max(state.getTotalMaxHealth(), EPSILON);
	}

	@SuppressWarnings("unchecked")
	private static <T> EntityDataAccessor<Float> castFloatAccessor(EntityDataAccessor<T> accessor) {
		return (EntityDataAccessor<Float>) accessor;
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
