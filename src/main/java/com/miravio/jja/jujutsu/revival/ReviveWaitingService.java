package com.miravio.jja.jujutsu.revival;

import com.miravio.jja.jujutsu.revival.state.RevivalStateRepository;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Entry into the revive wait: a player who would die lies downed for a minute instead, while
 * revives remain and the jjaRevive game rule is on.
 */
final class ReviveWaitingService {
    static final int WAIT_TICKS = 20 * 60;
    private static final float DOWNED_HEALTH = 1.0F;

    private ReviveWaitingService() {
    }

    static boolean canEnterWaiting(@Nullable ServerPlayer player) {
        return player != null
                && !player.m_9236_().m_5776_()
                && player.m_9236_().m_46469_().m_46207_(JjaReviveGameRules.JJA_REVIVE)
                && !ReviveStateTransitions.isWaiting(player)
                && RevivalStateRepository.remainingRevives(player) > 0;
    }

    /**
     * Returns true when the player entered the wait, so the kill is to be cancelled. Mobs of the
     * player's level that target the player drop that target.
     */
    static boolean enterWaiting(@Nullable ServerPlayer player) {
        if (!canEnterWaiting(player)) {
            return false;
        }
        RevivalTransientState.clearForWaitingEntry(player);
        ReviveBodyHealthService.enterWaiting(player);
        player.m_21153_(DOWNED_HEALTH);
        ReviveStateTransitions.enter(player, WAIT_TICKS);
        ReviveWaitingAnimationService.start(player);
        for (Entity entity : player.m_284548_().m_8583_()) {
            if (entity instanceof Mob mob && ReviveTargetingService.shouldClearCurrentOrStoredTarget(mob, player)) {
                JjcEntityRelations.clearMobTarget(mob);
            }
        }
        return true;
    }
}
