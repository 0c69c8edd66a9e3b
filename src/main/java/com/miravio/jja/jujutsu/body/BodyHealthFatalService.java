/*
 * Decides what happens when a body state reaches fatal depletion and carries out that outcome. A
 * state is fatal when it is totally depleted, or when the head or torso is zero on an entity whose
 * profile cannot survive that loss. resolveFatalBodyDepletion then tries, in order, core-death
 * suspension, a compat dying transition, a totem, general death suspension and a compat
 * suppression before preparing vanilla death. The dispatch mode chooses whether death is applied
 * here through m_6667_ or left to the enclosing hurt call.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

final class BodyHealthFatalService {
    private BodyHealthFatalService() {
    }

    static boolean hasFatalBodyDepletion(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
        return entity != null && state != null && state.isInitialized() && hasRawFatalBodyDepletion(entity, state);
    }

    /**
     * Returns true for every outcome except NOT_FATAL, so tick handlers stop processing after a
     * totem, a suspension or a death alike; it always uses APPLY_NOW with the source from
     * m_269291_().m_269264_().
     */
    static boolean enforceFatalBodyDepletion(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
        return entity != null
                && state != null
                && resolveFatalBodyDepletion(entity, entity.m_269291_().m_269264_(), state, FatalDispatchMode.APPLY_NOW)
                != FatalResolution.NOT_FATAL;
    }

    static FatalResolution resolveFatalBodyDepletion(
            LivingEntity entity,
            @Nullable DamageSource damageSource,
            PlayerBodyHealthState state
    ) {
        return resolveFatalBodyDepletion(entity, damageSource, state, FatalDispatchMode.APPLY_NOW);
    }

    static FatalResolution resolveFatalBodyDepletion(
            LivingEntity entity,
            @Nullable DamageSource damageSource,
            PlayerBodyHealthState state,
            FatalDispatchMode dispatchMode
    ) {
        if (entity == null || state == null || !state.isInitialized() || !hasRawFatalBodyDepletion(entity, state)) {
            return FatalResolution.NOT_FATAL;
        }

        // Core-death suspension is checked before the totem, so a suspended core leaves the totem
        // unused.
        if (state.isCoreDepleted() && BodyDamageEffects.suspendsCoreDeath(entity)) {
            BodyHealthVanillaDataService.syncSuspendedDeathProjection(entity);
            return FatalResolution.DEATH_SUSPENDED;
        }
        if (BodyHealthGojoSchoolDaysCompat.preserveCoreForDyingTransition(entity, state)) {
            return FatalResolution.SPECIAL_TRANSITION;
        }

        // A null source is replaced by the same m_269291_().m_269264_() source that
        // enforceFatalBodyDepletion uses.
        DamageSource resolvedSource = resolveDamageSource(entity, damageSource);
        if (tryUseTotem(entity, resolvedSource, state)) {
            return FatalResolution.TOTEM;
        }
        if (BodyFatalityPolicy.isDeathSuspended(entity)) {
            BodyHealthVanillaDataService.syncSuspendedDeathProjection(entity);
            return FatalResolution.DEATH_SUSPENDED;
        }

        if (BodyHealthGojoSchoolDaysCompat.shouldSuppressFatalBodyDepletion(entity)) {
            return FatalResolution.SUPPRESSED;
        }
        // Returns SUPPRESSED when the entity is null or m_213877_() is true; otherwise absorption
        // is cleared and the death projection is synced before any death is applied.
        if (!prepareForVanillaDeath(entity, state)) {
            return FatalResolution.SUPPRESSED;
        }
        // In this mode the state is already prepared for death, but the m_6667_ call is left to
        // the hurt call that invoked this method.
        if (dispatchMode == FatalDispatchMode.DEFER_TO_ENCLOSING_HURT) {
            return FatalResolution.VANILLA_DEATH_PROJECTED;
        }
        entity.m_6667_(resolvedSource);
        return FatalResolution.VANILLA_DEATH_APPLIED;
    }

    private static boolean hasRawFatalBodyDepletion(LivingEntity entity, PlayerBodyHealthState state) {
        return isFatalCoreState(
                state.isTotalDepleted(),
                state.isPartZero(BodyPart.HEAD),
                BodyHealthEntityProfile.isCoreLossSurvivable(entity, BodyPart.HEAD),
                state.isPartZero(BodyPart.TORSO),
                BodyHealthEntityProfile.isCoreLossSurvivable(entity, BodyPart.TORSO)
        );
    }

    /**
     * Example: a zero head with headLossSurvivable true and a torso above zero gives false; the
     * same head with headLossSurvivable false gives true, and total depletion alone also gives
     * true.
     */
    static boolean isFatalCoreState(
            boolean totalDepleted,
            boolean headDepleted,
            boolean headLossSurvivable,
            boolean torsoDepleted,
            boolean torsoLossSurvivable
    ) {
        return totalDepleted
                || (headDepleted && !headLossSurvivable)
                || (torsoDepleted && !torsoLossSurvivable);
    }

    private static boolean prepareForVanillaDeath(LivingEntity entity, PlayerBodyHealthState state) {
        if (entity == null || entity.m_213877_()) {
            return false;
        }
        BodyHealthStateMutations.setTotalAbsorption(state, 0.0F);
        BodyHealthVanillaDataService.syncDeathProjection(entity);
        return true;
    }

    private static DamageSource resolveDamageSource(LivingEntity entity, @Nullable DamageSource damageSource) {
        return damageSource == null ? entity.m_269291_().m_269264_() : damageSource;
    }

    private static boolean tryUseTotem(LivingEntity entity, DamageSource damageSource, PlayerBodyHealthState state) {
        if (!BodyHealthTotemService.tryUse(entity, damageSource)) {
            return false;
        }

        // The state is fetched again after the totem fires, falling back to the given state when
        // none is returned, and ensureAllPartsHealthAtLeast raises parts to at least 1.0 before
        // both syncs so clients see the restored body.
        PlayerBodyHealthState resolvedState = BodyHealthStateService.ensureServerBodyHealthState(entity);
        if (resolvedState == null) {
            resolvedState = state;
        }
        restoreAllPartsForTotemSurvival(resolvedState);
        BodyHealthVanillaDataService.syncProjection(entity, resolvedState);
        BodyHealthStateService.syncBodyAndPlayerState(entity, resolvedState);
        return true;
    }

    private static void restoreAllPartsForTotemSurvival(PlayerBodyHealthState state) {
        BodyHealthStateMutations.ensureAllPartsHealthAtLeast(state, 1.0F);
    }

    enum FatalResolution {
        NOT_FATAL,
        SUPPRESSED,
        DEATH_SUSPENDED,
        SPECIAL_TRANSITION,
        TOTEM,
        VANILLA_DEATH_PROJECTED,
        VANILLA_DEATH_APPLIED
    }

    enum FatalDispatchMode {
        APPLY_NOW,
        DEFER_TO_ENCLOSING_HURT
    }
}
