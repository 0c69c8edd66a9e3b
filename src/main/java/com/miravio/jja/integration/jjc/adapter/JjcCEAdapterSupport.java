/*
 * CE accounting hooks for JJC that delegate to JjaCEAccountingService for effective power, player
 * state, queued changes, maximum refresh and tracked body items. recoverPositiveAssignment
 * inspects JJC's direct assignments to the queued change, so that increases go through the
 * accounting service while other assignments are stored as given.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.player.jjc.JjcPlayerState;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

final class JjcCEAdapterSupport {
    private JjcCEAdapterSupport() {
    }

    static double effectivePower(Entity entity, double fallback) {
        return JjaCEAccountingService.resolveEffectivePower(entity, fallback);
    }

    static JjcPlayerState playerState(Entity entity) {
        return JjaCEAccountingService.resolvePlayerVariables(entity);
    }

    static double adjustedQueuedChange(Entity entity, JjcPlayerState state, double amount) {
        return JjaCEAccountingService.resolveAdjustedQueuedChange(entity, state, amount);
    }

    static void refreshMaximum(Entity entity) {
        JjaCEAccountingService.refreshPlayerCEFormer(entity);
    }

    static boolean isTrackedCursedSpiritBodyItem(@Nullable ResourceLocation itemId) {
        return JjaCEAccountingService.isTrackedCursedSpiritBodyItem(itemId);
    }

    static void queueSpend(@Nullable JjcPlayerState state, double amount) {
        JjaCEAccountingService.queueRawSpend(state, amount);
    }

    static void addPowerAndSync(@Nullable Entity entity, @Nullable JjcPlayerState state, double amount) {
        JjaCEAccountingService.addPowerAndSync(entity, state, amount);
    }

    /**
     * Identical to addPowerAndSync; recovery takes the same accounting path as an added amount.
     */
    static void recoverAndSync(@Nullable Entity entity, @Nullable JjcPlayerState state, double amount) {
        JjaCEAccountingService.addPowerAndSync(entity, state, amount);
    }

    /**
     * JJC assigns a new queued change. The part above the current queued change is a recovery and
     * goes through the accounting as added power; any other assignment is written as given.
     */
    static void recoverPositiveAssignment(@Nullable Entity entity, @Nullable JjcPlayerState state, double assignedQueuedChange) {
        // With no player state there is no current queued change to compare against, so nothing
        // happens.
        if (state == null) {
            return;
        }
        // Example: if the current change is -10 and JJC assigns -4, then 6 is recovered through
        // addPowerAndSync and this method does not write the field. If JJC assigns -15, the
        // difference is -5 and the value is written directly.
        double recovered = assignedQueuedChange - state.PlayerCursePowerChange;
        if (recovered > 0.0D) {
            JjaCEAccountingService.addPowerAndSync(entity, state, recovered);
            return;
        }
        // An assignment equal to the current value (difference 0) also takes this direct write,
        // followed by commit.
        state.PlayerCursePowerChange = assignedQueuedChange;
        state.commit();
    }
}
