/*
 * Runs the server side of an assisted revive: a hold message from the client starts, retargets or
 * ends a hold, and tick advances it once per call until the downed target is revived or the hold
 * breaks. The hold's active flag, target id and tick count live per holder in
 * RevivalStateRepository. stopHold both clears them and tells the holder's HUD that the assist
 * ended.
 */
package com.miravio.jja.jujutsu.revival;

import com.miravio.jja.jujutsu.revival.state.RevivalStateRepository;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Assisted revival: a player holding on a downed player within reach revives them after five
 * seconds. Moving away, or the target leaving the wait, cancels the hold.
 */
final class ReviveHoldService {
    /**
     * At 20 ticks a second, 100 ticks is the five-second hold.
     */
    static final int HOLD_REQUIRED_TICKS = 100;
    private static final double HOLD_RANGE = 4.0D;

    private ReviveHoldService() {
    }

    static void handleHoldMessage(ServerPlayer sender, UUID targetId, boolean holding) {
        // A release, or a sender who is downed themselves, ends any hold instead of starting one.
        if (!holding || ReviveStateTransitions.isWaiting(sender)) {
            stopHold(sender);
            return;
        }
        // Only a switch to a new target restarts progress; repeating the message for the same
        // target keeps the count.
        if (!targetId.equals(RevivalStateRepository.holdTarget(sender))) {
            RevivalStateRepository.setHoldTicks(sender, 0);
        }
        RevivalStateRepository.setHoldActive(sender, true);
        RevivalStateRepository.setHoldTarget(sender, targetId);
    }

    /**
     * One tick of the sender's hold. Completes the revive once the hold lasts long enough.
     */
    static void tick(ServerPlayer holder) {
        if (!RevivalStateRepository.holdActive(holder)) {
            return;
        }
        UUID targetId = RevivalStateRepository.holdTarget(holder);
        ServerPlayer target = resolveTarget(holder, targetId);
        if (target == null || !ReviveStateTransitions.isWaiting(target) || holder.m_20270_(target) > HOLD_RANGE) {
            stopHold(holder);
            return;
        }
        int ticks = RevivalStateRepository.holdTicks(holder) + 1;
        RevivalStateRepository.setHoldTicks(holder, ticks);
        // The hold is cleared before completeRevive runs; until then the HUD gets the ticks left,
        // e.g. 99 after the first tick.
        if (ticks >= HOLD_REQUIRED_TICKS) {
            stopHold(holder);
            ReviveFlowService.completeRevive(target);
            return;
        }
        ReviveSyncService.sendAssistHud(holder, true, HOLD_REQUIRED_TICKS - ticks, targetId);
    }

    static void stopHold(ServerPlayer holder) {
        // Target and active flag are read before clearHold wipes them, so the end notice goes only
        // to a holder who had an active hold.
        UUID targetId = RevivalStateRepository.holdTarget(holder);
        boolean wasActive = RevivalStateRepository.holdActive(holder);
        ReviveStateTransitions.clearHold(holder);
        if (wasActive && targetId != null) {
            ReviveSyncService.sendAssistHud(holder, false, 0, targetId);
        }
    }

    @Nullable
    private static ServerPlayer resolveTarget(ServerPlayer holder, @Nullable UUID targetId) {
        if (targetId == null) {
            return null;
        }
        Player player = holder.m_9236_().m_46003_(targetId);
        return player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
    }
}
