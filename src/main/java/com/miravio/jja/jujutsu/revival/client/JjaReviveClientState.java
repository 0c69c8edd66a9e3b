/*
 * Holds the client's view of the local player's revive wait and of the assist they run. The apply
 * methods fill it from server updates, and the HUD and input code read it. Between updates tick
 * counts the wait down and runs the give-up lock through ReviveGiveUpButtonRules, and reset
 * returns everything to idle on logout.
 */
package com.miravio.jja.jujutsu.revival.client;

import com.miravio.jja.jujutsu.revival.JjaReviveSpecialStage;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Client copy of the local player's revive wait and of the assist they hold on someone else.
 */
public final class JjaReviveClientState {
    private static boolean waiting;
    private static int remainingTicks;
    private static int remainingRevives;
    private static JjaReviveSpecialStage specialStage = JjaReviveSpecialStage.NONE;
    /**
     * Counted down each client tick; while locked, give-up input is ignored.
     */
    private static int giveUpLockTicks;

    private static boolean assistActive;
    private static int assistRemainingTicks;
    @Nullable
    private static UUID assistTargetId;

    private JjaReviveClientState() {
    }

    /**
     * Entering the wait locks the give-up button, except in the special branch.
     */
    public static void applyWaitingState(boolean isWaiting, int ticks, int revives, int specialStageId) {
        JjaReviveSpecialStage stage = JjaReviveSpecialStage.fromId(specialStageId);
        // The lock is set only on the change from not waiting to waiting, so repeat updates during
        // a wait don't restart it; any special stage then zeroes it, even mid-wait.
        if (isWaiting && !waiting) {
            giveUpLockTicks = ReviveGiveUpButtonRules.initialLockTicks(stage != JjaReviveSpecialStage.NONE);
        }
        if (stage != JjaReviveSpecialStage.NONE) {
            giveUpLockTicks = 0;
        }
        waiting = isWaiting;
        // Remaining ticks are kept only while waiting, so a stale count can't show after the wait
        // ends.
        remainingTicks = isWaiting ? ticks : 0;
        remainingRevives = revives;
        specialStage = stage;
    }

    public static void applyAssistState(boolean active, int ticks, @Nullable UUID targetId) {
        assistActive = active;
        // An inactive assist always stores 0 ticks and no target.
        assistRemainingTicks = active ? ticks : 0;
        assistTargetId = active ? targetId : null;
    }

    public static boolean isWaiting() {
        return waiting;
    }

    static int remainingTicks() {
        return remainingTicks;
    }

    static int remainingRevives() {
        return remainingRevives;
    }

    static JjaReviveSpecialStage specialStage() {
        return specialStage;
    }

    static boolean isGiveUpLocked() {
        return ReviveGiveUpButtonRules.isLocked(giveUpLockTicks);
    }

    static boolean assistActive() {
        return assistActive;
    }

    static int assistRemainingTicks() {
        return assistRemainingTicks;
    }

    @Nullable
    static UUID assistTargetId() {
        return assistTargetId;
    }

    /**
     * The local countdown runs between server updates.
     */
    static void tick() {
        giveUpLockTicks = ReviveGiveUpButtonRules.tickLock(giveUpLockTicks);
        // The local count stops at 0; the next server update overwrites it.
        if (waiting && remainingTicks > 0) {
            remainingTicks--;
        }
    }

    static void reset() {
        waiting = false;
        remainingTicks = 0;
        remainingRevives = 0;
        specialStage = JjaReviveSpecialStage.NONE;
        giveUpLockTicks = 0;
        applyAssistState(false, 0, null);
    }
}
