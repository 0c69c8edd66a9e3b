/*
 * Applies admin set or adjust requests to a server player's body-part health, either to one
 * targeted part or to every active part, and then runs the follow-up chain only when some value
 * really moved. The chain's order matters: the set of zero-health parts is captured before any
 * edit so drops are queued only for parts newly reduced to zero, torso loss is normalized before
 * drops and fatal checks read the state, and pending drops are flushed after the state has been
 * synced.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.jujutsu.body.BodyHealthFatalService.FatalResolution;
import com.miravio.jja.jujutsu.body.BodyHealthMutationService.PartMutation;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

final class BodyHealthAdminMutationService {
    private BodyHealthAdminMutationService() {
    }

    static PartMutation setHealth(ServerPlayer player, @Nullable BodyPart targetPart, float health) {
        return mutateHealth(player, targetPart, health, false);
    }

    static PartMutation adjustHealth(ServerPlayer player, @Nullable BodyPart targetPart, float delta) {
        return mutateHealth(player, targetPart, delta, true);
    }

    /**
     * Returns NONE when the mode check yields no initialized state or the named part is inactive;
     * otherwise the result reports whether anything changed and whether the body is fatally
     * depleted afterwards.
     */
    private static PartMutation mutateHealth(ServerPlayer player, @Nullable BodyPart targetPart, float value, boolean additive) {
        PlayerBodyHealthState state = BodyHealthModeService.ensureMode(player);
        if (state == null || !state.isInitialized() || targetPart != null && !state.isPartActive(targetPart)) {
            return PartMutation.NONE;
        }
        EnumSet<BodyPart> zeroPartsBefore = BodyPartDropService.captureZeroParts(state);

        boolean changed = false;
        for (BodyPart part : BodyPart.values()) {
            if (!state.isPartActive(part) || targetPart != null && part != targetPart) {
                continue;
            }
            // Additive mode adds the value to current health and set mode replaces it; either way
            // the result is clamped to the range zero to the part's max, so with health 3 and max
            // 10 a delta of -5 gives 0, and setting 15 gives 10.
            float next = additive ? state.getHealth(part) + value : value;
            next = PlayerBodyHealthState.clamp(next, 0.0F, state.getMaxHealth(part));
            // Changes of 0.0001 or less are ignored so float noise does not trigger drops, fatal
            // checks or syncs.
            if (Math.abs(next - state.getHealth(part)) > 0.0001F) {
                state.putHealth(part, next);
                changed = true;
            }
        }
        if (!changed) {
            // With no change nothing is synced, but the current fatal status is still reported.
            return new PartMutation(false, BodyHealthFatalService.hasFatalBodyDepletion(player, state), state);
        }

        BodyHealthStructuralRules.normalizeSurvivableTorsoLoss(player, state);
        BodyPartDropService.queueNewZeroPartDrops(player, state, zeroPartsBefore, null);
        FatalResolution fatalResolution = BodyHealthFatalService.resolveFatalBodyDepletion(player, player.m_269291_().m_269264_(), state);
        // The vanilla projection is skipped when fatal resolution applied, projected or suspended
        // a death, leaving that outcome in place.
        if (shouldSyncProjection(fatalResolution)) {
            BodyHealthVanillaDataService.syncProjection(player, state);
        }
        BodyHealthStateService.syncBodyAndPlayerState(player, state);
        BodyPartDropService.flushPendingDrops(player);
        return new PartMutation(true, BodyHealthFatalService.hasFatalBodyDepletion(player, state), state);
    }

    private static boolean shouldSyncProjection(FatalResolution fatalResolution) {
        return fatalResolution != FatalResolution.VANILLA_DEATH_APPLIED
                && fatalResolution != FatalResolution.VANILLA_DEATH_PROJECTED
                && fatalResolution != FatalResolution.DEATH_SUSPENDED;
    }
}
