/*
 * Decides each frame whether the body HUD is visible and whether its flash is on, using static
 * state that follows one player at a time. shouldRenderModel records each active part's health
 * rounded up and starts a flash cycle when any of those values change. It keeps the HUD visible
 * while any active part is below its maximum and for three seconds after all parts reach it.
 * isFlashActive reads the cycle that shouldRenderModel starts, so it belongs after that call in
 * the same frame.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;

import java.util.EnumMap;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
final class BodyHealthHudVisibilityState {
    private static final long FULL_HEALTH_HIDE_DELAY_MS = 3000L;
    private static final float EPSILON = 0.0001F;
    private static final EnumMap<BodyPart, Integer> PREVIOUS_HEALTH = new EnumMap<>(BodyPart.class);
    private static final FlashStateManager FLASH_STATE = new FlashStateManager();

    private static UUID playerId;
    /**
     * -1 means the full-health timer is not running; otherwise it holds the time full health was
     * first seen.
     */
    private static long fullHealthSince = -1L;

    private BodyHealthHudVisibilityState() {
    }

    public static boolean shouldRenderModel(@Nullable Player player) {
        if (player == null || !player.m_6084_() || !BodyHealthClientSync.isEnabled(player)) {
            reset();
            return false;
        }

        // Switching to a new UUID drops the recorded health, so the new player's first frame
        // counts as a change and flashes once.
        if (!player.m_20148_().equals(playerId)) {
            playerId = player.m_20148_();
            PREVIOUS_HEALTH.clear();
            fullHealthSince = -1L;
        }

        PlayerBodyHealthState state = BodyHealthAccess.getState(player);
        if (state == null || !state.isInitialized()) {
            fullHealthSince = -1L;
            return false;
        }

        long now = Util.m_137550_();
        boolean changed = false;
        // The loop does not stop at the first change, so every active part's value is recorded
        // this frame; inactive parts keep their old entry.
        for (BodyPart part : BodyPart.values()) {
            if (state.isPartActive(part) && healthChanged(state, part)) {
                changed = true;
            }
        }

        if (changed) {
            FLASH_STATE.setActive(now);
        }

        if (!isFullHealth(state)) {
            fullHealthSince = -1L;
            return true;
        }

        if (fullHealthSince < 0L) {
            fullHealthSince = now;
            return true;
        }

        // Example: full health first seen at 10000 ms keeps the HUD visible through 12999 ms and
        // hides it from 13000 ms.
        return now - fullHealthSince < FULL_HEALTH_HIDE_DELAY_MS;
    }

    public static boolean isFlashActive() {
        return FLASH_STATE.update(Util.m_137550_());
    }

    public static void reset() {
        playerId = null;
        PREVIOUS_HEALTH.clear();
        fullHealthSince = -1L;
        FLASH_STATE.reset();
    }

    private static boolean healthChanged(PlayerBodyHealthState state, BodyPart part) {
        // Rounding up means 7.2 and 7.9 both record 8, so fractional changes within one whole
        // point do not flash.
        int current = (int)Math.ceil(state.getHealth(part));
        Integer previous = PREVIOUS_HEALTH.put(part, current);
        return previous == null || previous != current;
    }

    private static boolean isFullHealth(PlayerBodyHealthState state) {
        for (BodyPart part : BodyPart.values()) {
            if (state.isPartActive(part) && state.getHealth(part) + EPSILON < state.getMaxHealth(part)) {
                return false;
            }
        }
        return true;
    }

    private static final class FlashStateManager {
        private long startTime;
        private int currentState;

        private void setActive(long startTime) {
            this.startTime = startTime;
            this.currentState = 1;
        }

        // Steps through states every 150 ms; even states show the flash texture, state 0 ends the cycle
        private boolean update(long currentTime) {
            if (isPaused()) {
                return false;
            }
            // Example: 0 to 149 ms elapsed gives state 1 (no flash), 150 to 299 gives 2 (flash),
            // and from 1050 ms state 8 becomes 0, so each cycle has three flashes; setActive
            // during a cycle restarts it.
            this.currentState = (int)((currentTime - this.startTime) / 150L) + 1;
            if (this.currentState >= 8) {
                this.currentState = 0;
            }
            return !isPaused() && this.currentState % 2 == 0;
        }

        private boolean isPaused() {
            return this.currentState == 0;
        }

        private void reset() {
            this.startTime = 0L;
            this.currentState = 0;
        }
    }
}
