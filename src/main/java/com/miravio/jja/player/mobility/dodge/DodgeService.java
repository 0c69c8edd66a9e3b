/*
 * Runs the dodge as a per-player state machine driven once per server tick. While idle, it watches
 * for the first tick the chord is held and, if Access allows, marks the dodge active and runs its
 * first frame. Later ticks run one frame each until the counter passes its limit or motion stops.
 * Frames run inside the thread-local avoidance context, so the read and write hooks below send the
 * cnt keys to the runtime state instead of their usual storage. install must come before any frame
 * or start, or access() throws IllegalStateException.
 */
package com.miravio.jja.player.mobility.dodge;

import com.miravio.jja.player.input.PlayerInputState;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Executes the 見切り dodge once its dependencies have been installed.
 */
public final class DodgeService {
    /**
     * The dodge ends once the counter is strictly above this: a counter of 10.0 keeps going, 10.5
     * stops it.
     */
    private static final double COMPLETE_COUNTER = 10.0D;
    private static final Map<UUID, RuntimeState> RUNTIME_STATES = new ConcurrentHashMap<>();
    private static Access access;

    private DodgeService() {
    }

    public static void install(Access value) {
        access = Objects.requireNonNull(value, "access");
    }

    /** Executes one server tick of an already-started dodge or arms a pressed edge. */
    public static void tick(ServerPlayer player) {
        // Dropping the state also forgets inputConsumed, so a fresh state can start again straight
        // away.
        if (player == null || !player.m_6084_()) {
            clear(player);
            return;
        }
        RuntimeState state = RUNTIME_STATES.computeIfAbsent(player.m_20148_(), ignored -> new RuntimeState());
        // While active, chord input is ignored and each tick only advances the running dodge.
        if (state.active) {
            runAvoidanceFrame(player);
            if (state.counter > COMPLETE_COUNTER || state.motionFrame <= 0.0D) {
                state.clearMotion();
            }
            return;
        }

        boolean chordHeld = isChordHeld(player);
        // Edge detection: only the first held tick starts a dodge, and the chord must be released
        // to arm another. clearMotion leaves inputConsumed set, so keeping the chord held after a
        // dodge ends does not start a new one.
        if (!chordHeld) {
            state.inputConsumed = false;
        } else if (!state.inputConsumed) {
            state.inputConsumed = true;
            tryStart(player, state);
        }
    }

    public static void clear(Entity entity) {
        if (entity != null) {
            RUNTIME_STATES.remove(entity.m_20148_());
        }
    }

    public static boolean isAvoidanceContext(Entity entity) {
        return DodgeAvoidanceContext.isActive(entity);
    }

    /**
     * Gives back the original value outside a dodge frame, or for keys it does not handle.
     */
    public static double readAvoidanceDouble(Entity entity, String key, double original) {
        RuntimeState state = stateInContext(entity);
        if (state == null) {
            return original;
        }
        return switch (key) {
            case "cnt1" -> state.counter;
            case "cnt2" -> state.motionFrame;
            case "cnt3" -> state.backStepFlag;
            case "cnt6" -> state.rangeCounter;
            default -> original;
        };
    }

    public static boolean writeAvoidanceDouble(Entity entity, String key, double value) {
        RuntimeState state = stateInContext(entity);
        if (state == null) {
            return false;
        }
        switch (key) {
            case "cnt1" -> state.counter = value;
            case "cnt2" -> state.motionFrame = value;
            case "cnt3" -> state.backStepFlag = value;
            case "cnt6" -> state.rangeCounter = value;
            // These keys still return true, so the caller treats the write as handled and drops
            // it.
            case "skill", "effect", "Damage", "knockback", "Range" -> {
                // Writes to these keys are swallowed during a dodge.
            }
            // False lets the caller go on with its normal write.
            default -> {
                return false;
            }
        }
        return true;
    }

    public static boolean forceAvoidanceBooleanFalse(Entity entity, String key) {
        // During a frame, reads of PRESS_W and PRESS_S are forced false.
        return isAvoidanceContext(entity) && ("PRESS_W".equals(key) || "PRESS_S".equals(key));
    }

    public static boolean skipAvoidanceBooleanWrite(Entity entity, String key) {
        return isAvoidanceContext(entity) && "attack".equals(key);
    }

    private static void tryStart(ServerPlayer player, RuntimeState state) {
        if (!access().canStart(player)) {
            return;
        }
        state.active = true;
        // Counters are zeroed before the first frame so values from an earlier dodge cannot carry
        // over.
        state.clearCounters();
        runAvoidanceFrame(player);
        // A first frame with no motion ends the dodge at once, and no cooldown is applied.
        if (state.motionFrame <= 0.0D) {
            state.clearMotion();
        } else {
            access().applyCooldown(player);
        }
    }

    private static boolean isChordHeld(Entity player) {
        boolean left = player != null && player.getPersistentData().m_128471_("PRESS_A");
        boolean right = player != null && player.getPersistentData().m_128471_("PRESS_D");
        // Example: dodge with PRESS_A gives true, dodge with both PRESS_A and PRESS_D gives false.
        return DodgeInputRules.isChordHeld(PlayerInputState.isDodgeHeld(player), left, right);
    }

    private static void runAvoidanceFrame(ServerPlayer player) {
        DodgeAvoidanceContext.run(player, () -> access().runAvoidanceFrame(player));
    }

    private static RuntimeState stateInContext(Entity entity) {
        // State is only visible while this exact entity is at the top of the current thread's
        // context stack.
        return isAvoidanceContext(entity) && entity != null ? RUNTIME_STATES.get(entity.m_20148_()) : null;
    }

    private static Access access() {
        if (access == null) {
            throw new IllegalStateException("DodgeService has not been installed");
        }
        return access;
    }

    public interface Access {
        boolean canStart(ServerPlayer player);
        void runAvoidanceFrame(ServerPlayer player);

        /** Invoked only when a started dodge produced motion on its first frame. */
        void applyCooldown(ServerPlayer player);
    }

    private static final class RuntimeState {
        private boolean active;
        private boolean inputConsumed;
        private double counter;
        private double motionFrame;
        private double backStepFlag;
        private double rangeCounter;

        private void clearCounters() {
            counter = 0.0D;
            motionFrame = 0.0D;
            backStepFlag = 0.0D;
            rangeCounter = 0.0D;
        }

        /**
         * Ends the dodge and zeroes its counters, but leaves inputConsumed as it is.
         */
        private void clearMotion() {
            active = false;
            clearCounters();
        }
    }
}
