/*
 * Writes each stage change of a player's revive wait into RevivalStateRepository and then syncs it
 * to the client, except clearHold, which only resets the hold fields and leaves syncing to its
 * caller.
 */
package com.miravio.jja.jujutsu.revival;

import com.miravio.jja.jujutsu.revival.state.RevivalStateRepository;
import com.miravio.jja.player.state.PlayerStates;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * The stored transitions of a revive wait; every change is synced to the player.
 */
final class ReviveStateTransitions {
    private ReviveStateTransitions() {
    }

    static boolean isWaiting(@Nullable Entity entity) {
        // Null and non-player entities are never waiting.
        return entity instanceof Player && RevivalStateRepository.waiting(entity);
    }

    /**
     * Starts a wait of the given length and spends one revive.
     */
    static void enter(ServerPlayer player, int waitTicks) {
        // The floor of 1 keeps the player counted as waiting even for a zero or negative length;
        // revives drop by one but never below 0, so 3 becomes 2 and 0 stays 0.
        RevivalStateRepository.setRemainingTicks(player, Math.max(1, waitTicks));
        RevivalStateRepository.setRemainingRevives(player, Math.max(0, RevivalStateRepository.remainingRevives(player) - 1));
        RevivalStateRepository.setSpecialStage(player, JjaReviveSpecialStage.NONE.id());
        RevivalStateRepository.setSpecialTicks(player, 0);
        // A downed player cannot keep holding someone else.
        clearHold(player);
        sync(player);
    }

    static void setSpecialStage(ServerPlayer player, JjaReviveSpecialStage stage) {
        RevivalStateRepository.setSpecialStage(player, stage.id());
        RevivalStateRepository.setSpecialTicks(player, 0);
        sync(player);
    }

    /**
     * Ends the wait, whether by revival or by death.
     */
    static void clear(ServerPlayer player) {
        // Remaining revives and hold fields are left as they are.
        RevivalStateRepository.setRemainingTicks(player, 0);
        RevivalStateRepository.setSpecialStage(player, JjaReviveSpecialStage.NONE.id());
        RevivalStateRepository.setSpecialTicks(player, 0);
        sync(player);
    }

    static void clearHold(ServerPlayer player) {
        RevivalStateRepository.setHoldActive(player, false);
        RevivalStateRepository.setHoldTicks(player, 0);
        RevivalStateRepository.setHoldTarget(player, null);
    }

    static void sync(ServerPlayer player) {
        PlayerStates.sync(player);
        // The general player state is pushed first, then the revive wait.
        ReviveSyncService.syncWaitingState(player);
    }
}
