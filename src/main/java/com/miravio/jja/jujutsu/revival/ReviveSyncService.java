/*
 * Pushes revive state to a single player over ServerPlayTransport. syncWaitingState gathers
 * waiting status, remaining ticks, remaining revives and the special stage, then passes them to
 * sendState, which packs them into a JjaReviveStateMessage. sendAssistHud sends a separate
 * JjaReviveAssistHudMessage.
 */
package com.miravio.jja.jujutsu.revival;

import com.miravio.jja.jujutsu.revival.state.RevivalStateRepository;
import com.miravio.jja.network.ServerPlayTransport;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class ReviveSyncService {
    private ReviveSyncService() {
    }

    public static void syncWaitingState(ServerPlayer player) {
        sendState(
                player,
                ReviveStateTransitions.isWaiting(player),
                RevivalStateRepository.remainingTicks(player),
                RevivalStateRepository.remainingRevives(player),
                JjaReviveSpecialStage.fromId(RevivalStateRepository.specialStage(player))
        );
    }

    static void sendState(
            ServerPlayer player,
            boolean waiting,
            int remainingTicks,
            int remainingRevives,
            JjaReviveSpecialStage specialStage
    ) {
        ServerPlayTransport.sendToPlayer(
                player,
                new JjaReviveStateMessage(waiting, remainingTicks, remainingRevives, specialStage.id())
        );
    }

    static void sendAssistHud(ServerPlayer player, boolean active, int remainingTicks, UUID targetId) {
        ServerPlayTransport.sendToPlayer(
                player,
                new JjaReviveAssistHudMessage(active, remainingTicks, targetId)
        );
    }
}
