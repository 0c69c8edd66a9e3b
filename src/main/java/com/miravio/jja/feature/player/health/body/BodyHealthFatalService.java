/*
 * Decides whether a body-health state is fatal for an entity and what to do when it is. There are
 * two entry points: hasFatalBodyDepletion only answers yes or no and changes nothing, while
 * resolveFatalBodyDepletion runs the full chain. That chain checks suppression (waiting for
 * revive, a takeover-ready body, the school-days dying hooks), then a totem, then prepares the
 * state and either calls m_6667_ itself or leaves that to the caller. The FatalResolution it
 * returns tells the caller which of these branches was taken.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.feature.jja.technique.family.kenjaku.KenjakuBodyTakeoverService;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

final class BodyHealthFatalService {

    private BodyHealthFatalService() {
    }

    /**
     * Query-only check: it applies the same suppression rules as resolveFatalBodyDepletion, except
     * the one that can start a dying sequence. A null entity, a null state or an uninitialised
     * state counts as not fatal.
     */
    static boolean hasFatalBodyDepletion(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
        if (entity == null || state == null || !state.isInitialized()) {
            return false;
        }
        if (isWaitingForRevive(entity)) {
            return false;
        }
        // A depleted core is not fatal while the body is ready for a takeover, even if the total
        // or the head/torso rule below would say it is.
        if (state.isCoreDepleted() && KenjakuBodyTakeoverService.isTakeoverReadyBody(entity)) {
            return false;
        }

        // Fatal when total health is gone, or when the head or torso is at zero for an entity
        // whose profile cannot survive losing that part.
        boolean fatal = state.isTotalDepleted()
                || (state.isPartZero(BodyPart.HEAD) && !BodyHealthEntityProfile.isCoreLossSurvivable(entity, BodyPart.HEAD))
                || (state.isPartZero(BodyPart.TORSO) && !BodyHealthEntityProfile.isCoreLossSurvivable(entity, BodyPart.TORSO));
        if (!fatal) {
            return false;
        }
        return !BodyHealthGojoSchoolDaysCompat.shouldSuppressFatalBodyDepletion(entity);
    }

    /**
     * Uses the default source from m_269291_().m_269264_() and applies at once; any outcome other
     * than NOT_FATAL, including SUPPRESSED and TOTEM, returns true.
     */
    static boolean enforceFatalBodyDepletion(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
        if (entity == null || state == null) {
            return false;
        }

        return resolveFatalBodyDepletion(
                entity,
                entity.m_269291_().m_269264_(),
                state,
                FatalDispatchMode.APPLY_NOW) != FatalResolution.NOT_FATAL;
    }

    static FatalResolution resolveFatalBodyDepletion(
            LivingEntity entity,
            @javax.annotation.Nullable DamageSource source,
            PlayerBodyHealthState state
    ) {
        return resolveFatalBodyDepletion(entity, source, state, FatalDispatchMode.APPLY_NOW);
    }

    static FatalResolution resolveFatalBodyDepletion(
            LivingEntity entity,
            @javax.annotation.Nullable DamageSource source,
            PlayerBodyHealthState state,
            FatalDispatchMode dispatchMode
    ) {
        // The raw depletion test runs first, so a non-fatal state never reaches
        // tryStartDyingFromFatalBodyDepletion, which has side effects.
        if (entity == null || state == null || !state.isInitialized() || !hasRawFatalBodyDepletion(entity, state)) {
            return FatalResolution.NOT_FATAL;
        }
        // Short-circuit order matters: the last check can start the entity's dying sequence, so it
        // runs only when none of the earlier suppressions apply.
        if (isWaitingForRevive(entity)
                || (state.isCoreDepleted() && KenjakuBodyTakeoverService.isTakeoverReadyBody(entity))
                || BodyHealthGojoSchoolDaysCompat.shouldSuppressFatalBodyDepletion(entity)
                || BodyHealthGojoSchoolDaysCompat.tryStartDyingFromFatalBodyDepletion(entity)) {
            return FatalResolution.SUPPRESSED;
        }

        DamageSource resolvedSource = resolveDamageSource(entity, source);
        // A totem is tried before any death preparation, so a saved entity keeps its absorption.
        if (tryUseTotem(entity, resolvedSource, state)) {
            return FatalResolution.TOTEM;
        }
        if (!prepareForVanillaDeath(entity, state)) {
            return FatalResolution.SUPPRESSED;
        }
        // In deferred mode the absorption has already been cleared and the death projection
        // synced, but the m_6667_ call is left to the enclosing hurt handling.
        if (dispatchMode == FatalDispatchMode.DEFER_TO_ENCLOSING_HURT) {
            return FatalResolution.VANILLA_DEATH_PROJECTED;
        }
        entity.m_6667_(resolvedSource);
        return FatalResolution.VANILLA_DEATH_APPLIED;
    }

    private static boolean hasRawFatalBodyDepletion(LivingEntity entity, PlayerBodyHealthState state) {
        return state.isTotalDepleted()
                || (state.isPartZero(BodyPart.HEAD) && !BodyHealthEntityProfile.isCoreLossSurvivable(entity, BodyPart.HEAD))
                || (state.isPartZero(BodyPart.TORSO) && !BodyHealthEntityProfile.isCoreLossSurvivable(entity, BodyPart.TORSO));
    }

    private static boolean prepareForVanillaDeath(LivingEntity entity, PlayerBodyHealthState state) {
        if (entity == null || entity.m_213877_()) {
            return false;
        }
        state.setTotalAbsorption(0.0F);
        BodyHealthVanillaDataService.syncDeathProjection(entity);
        return true;
    }

    private static DamageSource resolveDamageSource(LivingEntity entity, @javax.annotation.Nullable DamageSource source) {
        return source == null ? entity.m_269291_().m_269264_() : source;
    }

    /**
     * On success it prefers a freshly ensured server state and falls back to the passed state when
     * that returns null. It raises every part to at least 1 health, then syncs the vanilla
     * projection and the body/player state.
     */
    private static boolean tryUseTotem(LivingEntity entity, DamageSource source, PlayerBodyHealthState state) {
        if (!BodyHealthTotemService.tryUse(entity, source)) {
            return false;
        }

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
        state.ensureAllPartsHealthAtLeast(1.0f);
    }

    private static boolean isWaitingForRevive(@Nullable LivingEntity entity) {
        // Only players can be waiting for revive; other entity types always return false here.
        return entity instanceof Player && JjaPlayerStateApi.isWaitingForRevive(entity);
    }

    enum FatalResolution {
        NOT_FATAL,
        SUPPRESSED,
        TOTEM,
        VANILLA_DEATH_PROJECTED,
        VANILLA_DEATH_APPLIED
    }

    enum FatalDispatchMode {
        APPLY_NOW,
        DEFER_TO_ENCLOSING_HURT
    }
}
