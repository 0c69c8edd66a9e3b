package com.miravio.jja.jujutsu.revival;

import com.miravio.jja.jujutsu.revival.state.RevivalStateRepository;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * The revive wait: entry from the death gate, the per-tick countdown, recovery, assisted revival,
 * the core click that starts the essence branch, and giving up.
 */
public final class ReviveFlowService {
    /**
     * Health share a revived player gets back.
     */
    private static final float REVIVED_HEALTH_SHARE = 0.25F;

    private ReviveFlowService() {
    }

    public static boolean isWaiting(@Nullable Entity entity) {
        return ReviveStateTransitions.isWaiting(entity);
    }

    public static boolean canEnterWaiting(@Nullable ServerPlayer player) {
        return ReviveWaitingService.canEnterWaiting(player);
    }

    public static JjaReviveSpecialStage getSpecialStage(@Nullable Entity entity) {
        return entity == null ? JjaReviveSpecialStage.NONE : JjaReviveSpecialStage.fromId(RevivalStateRepository.specialStage(entity));
    }

    /**
     * Called after the vanilla death message; returns whether the death is prevented.
     */
    public static boolean tryEnterWaitingAfterVanillaDeathMessage(@Nullable ServerPlayer player, @Nullable DamageSource damageSource) {
        return ReviveDeathGateService.resolveDeathProtection(player, damageSource, false);
    }

    /**
     * A player who went into the wait instead of dying gets no death screen.
     */
    public static boolean shouldSendCombatKillPacket(@Nullable ServerPlayer player, @Nullable DamageSource damageSource, @Nullable Packet<?> packet) {
        return !isWaiting(player);
    }

    /**
     * While the essence branch runs, RCT started from the core is kept on and its key release is
     * ignored.
     */
    public static boolean shouldKeepCoreBranchRctOnStart(@Nullable Entity entity) {
        return isWaiting(entity) && getSpecialStage(entity) == JjaReviveSpecialStage.ESSENCE_TRIGGERED;
    }

    public static boolean shouldSuppressSpecialBranchRctKeyRelease(@Nullable Entity entity) {
        return shouldKeepCoreBranchRctOnStart(entity);
    }

    /**
     * The first core click of a wait starts the essence branch.
     */
    public static void handleCoreClick(@Nullable ServerPlayer player) {
        if (player == null || !isWaiting(player) || getSpecialStage(player) != JjaReviveSpecialStage.NONE) {
            return;
        }
        ReviveStateTransitions.setSpecialStage(player, JjaReviveSpecialStage.ESSENCE_TRIGGERED);
    }

    /**
     * Giving up ends the wait in death.
     */
    public static void handleGiveUp(@Nullable ServerPlayer player) {
        if (player == null || !isWaiting(player)) {
            return;
        }
        ReviveStateTransitions.clear(player);
        ReviveForcedDeathDamageService.hurt(player);
    }

    /**
     * One server tick of a player: their own wait and any hold they keep on someone else.
     */
    static void tick(ServerPlayer player) {
        ReviveHoldService.tick(player);
        if (!isWaiting(player)) {
            return;
        }
        if (isRecovered(player)) {
            completeRevive(player);
            return;
        }
        int remaining = RevivalStateRepository.remainingTicks(player) - 1;
        if (getSpecialStage(player) != JjaReviveSpecialStage.NONE) {
            RevivalStateRepository.setSpecialTicks(player, RevivalStateRepository.specialTicks(player) + 1);
        }
        if (remaining <= 0) {
            ReviveStateTransitions.clear(player);
            ReviveForcedDeathDamageService.hurt(player);
            return;
        }
        RevivalStateRepository.setRemainingTicks(player, remaining);
        ReviveWaitingAnimationService.refresh(player);
        if (remaining % 20 == 0) {
            ReviveSyncService.syncWaitingState(player);
        }
    }

    /**
     * Ends the wait alive: zeroed body parts are restored and health is set to a quarter of max
     * (never lowered).
     */
    static void completeRevive(ServerPlayer player) {
        if (!isWaiting(player)) {
            return;
        }
        ReviveStateTransitions.clear(player);
        ReviveBodyHealthService.completeRevive(player);
        float revivedHealth = Math.max(1.0F, player.m_21233_() * REVIVED_HEALTH_SHARE);
        if (player.m_21223_() < revivedHealth) {
            player.m_21153_(revivedHealth);
        }
    }

    /**
     * With body health active the body decides; otherwise half of max health counts as recovered.
     */
    private static boolean isRecovered(ServerPlayer player) {
        if (ReviveBodyHealthService.isActive(player)) {
            return ReviveBodyHealthService.isRecovered(player);
        }
        return player.m_21223_() >= player.m_21233_() * 0.5F;
    }
}
