/*
 * Keeps the body-health state and the entity's synced vanilla health and absorption values in
 * step, in both directions. Writes coming from elsewhere, through handleSynchedEntityDataSet or
 * handleLivingEntityAbsorptionWrite, are turned into body heals, health deltas or absorption
 * changes and then reprojected. syncProjection and the two death variants push values the other
 * way, writing body health as a proportional vanilla health. A per-thread depth counter marks this
 * class's own writes so they pass through instead of looping back into the handlers. Health and
 * player absorption writes are recognised only after the matching capture method has stored its
 * accessor.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class BodyHealthVanillaDataService {
    /**
     * Tolerance for float comparisons, and a floor that keeps max-health divisors above zero.
     */
    private static final float EPSILON = 0.0001F;
    /**
     * Per-thread nesting depth of runInternalVanillaDataWrite; a value above zero means the
     * current write started here.
     */
    private static final ThreadLocal<Integer> INTERNAL_VANILLA_DATA_WRITES = ThreadLocal.withInitial(() -> 0);

    @Nullable
    private static EntityDataAccessor<Float> healthAccessor;
    @Nullable
    private static EntityDataAccessor<Float> playerAbsorptionAccessor;

    private BodyHealthVanillaDataService() {
    }

    /**
     * The accessor is stored only when its initial value is a Float, so an accessor of another
     * type is never cast to Float and matched later.
     */
    @SuppressWarnings("unchecked")
    public static <T> void captureHealthAccessor(EntityDataAccessor<T> accessor, T initialValue) {
        if (initialValue instanceof Float) {
            healthAccessor = (EntityDataAccessor<Float>) accessor;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> void capturePlayerAbsorptionAccessor(EntityDataAccessor<T> accessor, T initialValue) {
        if (initialValue instanceof Float) {
            playerAbsorptionAccessor = (EntityDataAccessor<Float>) accessor;
        }
    }

    /**
     * Returns true when the write is taken over here and false to leave it to the caller. Nested
     * internal writes, non-living owners, non-Float values, disallowed entities and accessors
     * matching neither captured one all return false.
     */
    public static <T> boolean handleSynchedEntityDataSet(Entity owner, EntityDataAccessor<T> accessor, T value) {
        if (isInternalWrite() || !(owner instanceof LivingEntity livingEntity) || !(value instanceof Float floatValue) || !canHandleExternalDataWrite(livingEntity)) {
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

    /**
     * Handles absorption writes for non-player living entities; players are excluded here, leaving
     * their absorption to the accessor path in handleSynchedEntityDataSet.
     */
    public static boolean handleLivingEntityAbsorptionWrite(LivingEntity livingEntity, float amount) {
        if (isInternalWrite() || livingEntity instanceof Player || !canHandleExternalDataWrite(livingEntity)) {
            return false;
        }
        return handleExternalAbsorptionWrite(livingEntity, amount);
    }

    public static void syncProjection(@Nullable LivingEntity livingEntity, @Nullable PlayerBodyHealthState state) {
        if (livingEntity == null || livingEntity.m_9236_().m_5776_() || state == null || !state.isInitialized()) {
            return;
        }

        syncProjectedHealth(livingEntity, state);
    }

    /**
     * The max-health floor and the clamp keep the written value within 0 to max, even when
     * m_21233_ returns zero or less.
     */
    private static void syncProjectedHealth(LivingEntity livingEntity, PlayerBodyHealthState state) {
        float projectedHealth = calculateProjectedHealth(livingEntity, state);
        float maxHealth = Math.max(livingEntity.m_21233_(), EPSILON);
        float clampedProjectedHealth = clamp(projectedHealth, 0.0F, maxHealth);
        syncRawVanillaHealthAndAbsorption(livingEntity, clampedProjectedHealth, state.getTotalAbsorption());
    }

    public static void syncDeathProjection(@Nullable LivingEntity livingEntity) {
        if (livingEntity == null || livingEntity.m_9236_().m_5776_()) {
            return;
        }
        syncRawVanillaHealthAndAbsorption(livingEntity, 0.0F, 0.0F);
    }

    /**
     * Writes health 1 rather than 0, together with zero absorption.
     */
    public static void syncSuspendedDeathProjection(@Nullable LivingEntity livingEntity) {
        if (livingEntity == null || livingEntity.m_9236_().m_5776_()) {
            return;
        }
        syncRawVanillaHealthAndAbsorption(livingEntity, 1.0F, 0.0F);
    }

    /**
     * Both writes run as internal, so the synched-data sets they cause are ignored by
     * handleSynchedEntityDataSet. When no health accessor has been captured, it falls back to
     * m_21153_.
     */
    private static void syncRawVanillaHealthAndAbsorption(LivingEntity livingEntity, float health, float absorption) {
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
     * Depth counting lets calls nest: an inner exit only decrements, and the outermost exit
     * removes the ThreadLocal value. The finally block restores the depth even if the action
     * throws.
     */
    static void runInternalVanillaDataWrite(Runnable action) {
        if (action == null) {
            return;
        }

        INTERNAL_VANILLA_DATA_WRITES.set(INTERNAL_VANILLA_DATA_WRITES.get() + 1);
        try {
            action.run();
        } finally {
            int nextDepth = INTERNAL_VANILLA_DATA_WRITES.get() - 1;
            if (nextDepth <= 0) {
                INTERNAL_VANILLA_DATA_WRITES.remove();
            } else {
                INTERNAL_VANILLA_DATA_WRITES.set(nextDepth);
            }
        }
    }

    /**
     * Scales body health onto the vanilla range. For example, body health 30 of 40 with a vanilla
     * max of 20 gives 30 / 40 * 20 = 15. Both maxima are floored at EPSILON so a zero maximum
     * cannot divide by zero.
     */
    static float calculateProjectedHealth(@Nullable LivingEntity livingEntity, @Nullable PlayerBodyHealthState state) {
        if (livingEntity == null || state == null || !state.isInitialized()) {
            return 0.0F;
        }

        float vanillaMax = Math.max(livingEntity.m_21233_(), EPSILON);
        float bodyMax = Math.max(state.getTotalMaxHealth(), EPSILON);
        return clamp(state.getTotalHealth() / bodyMax * vanillaMax, 0.0F, vanillaMax);
    }

    static boolean canHandleExternalDataWrite(@Nullable LivingEntity livingEntity) {
        return livingEntity != null
            && !livingEntity.m_9236_().m_5776_()
            && BodyHealthRules.isEnabled(livingEntity)
            && livingEntity.isAddedToWorld();
    }

    /**
     * Returns true whenever it takes the write, even if nothing changed. Zero, negative and
     * non-finite targets are not taken and fall through to the caller. A positive body delta heals
     * under the current external heal context, while a negative one goes through
     * applyJjcHealthDelta.
     */
    private static boolean handleExternalHealthWrite(LivingEntity livingEntity, float targetHealth) {
        if (!canHandleExternalDataWrite(livingEntity) || !shouldHandleExternalHealthTarget(targetHealth)) {
            return false;
        }

        PlayerBodyHealthState state = BodyHealthMutationService.ensureServerBodyHealthState(livingEntity);
        if (state == null) {
            return false;
        }

        float bodyDelta = resolveBodyDeltaFromVanillaHealthTarget(livingEntity, state, targetHealth);
        boolean changed = false;
        if (bodyDelta > EPSILON) {
            changed = BodyHealthMutationService.applyDistributedHeal(livingEntity, bodyDelta, BodyHealthExternalHealContext.current());
        } else if (bodyDelta < -EPSILON) {
            changed = BodyHealthMutationService.applyJjcHealthDelta(livingEntity, bodyDelta, BodyHealthHealContext.genericJjcHeal());
        }

        // When no mutation changed the state, the projection is rewritten so the vanilla value
        // returns to the body-derived figure instead of keeping the external target.
        if (!changed) {
            syncProjection(livingEntity, state);
        }
        return true;
    }

    static boolean shouldHandleExternalHealthTarget(float targetHealth) {
        return Float.isFinite(targetHealth) && targetHealth > 0.0F;
    }

    /**
     * Unlike health, absorption is always reprojected. The body and player state are synced as
     * well only when setTotalAbsorption reports a change.
     */
    private static boolean handleExternalAbsorptionWrite(LivingEntity livingEntity, float amount) {
        if (!canHandleExternalDataWrite(livingEntity)) {
            return false;
        }

        PlayerBodyHealthState state = BodyHealthMutationService.ensureServerBodyHealthState(livingEntity);
        if (state == null) {
            return false;
        }

        boolean changed = BodyHealthStateMutations.setTotalAbsorption(state, amount);
        syncProjection(livingEntity, state);
        if (changed) {
            BodyHealthMutationService.syncBodyAndPlayerState(livingEntity, state);
        }
        return true;
    }

    /**
     * Example: with vanilla max 20, current health 15, target 10 and body max 40, the delta is (10
     * - 15) / 20 * 40 = -10 body health. A target above vanillaMax + EPSILON is read as a full
     * heal and returns the missing body health, never negative.
     */
    private static float resolveBodyDeltaFromVanillaHealthTarget(LivingEntity livingEntity, PlayerBodyHealthState state, float targetHealth) {
        float vanillaMax = Math.max(livingEntity.m_21233_(), EPSILON);
        if (targetHealth > vanillaMax + EPSILON) {
            return Math.max(state.getTotalMaxHealth() - state.getTotalHealth(), 0.0F);
        }
        float currentProjection = clamp(livingEntity.m_21223_(), 0.0F, vanillaMax);
        float projectedDelta = clamp(targetHealth, 0.0F, vanillaMax) - currentProjection;
        return projectedDelta / vanillaMax * Math.max(state.getTotalMaxHealth(), EPSILON);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
