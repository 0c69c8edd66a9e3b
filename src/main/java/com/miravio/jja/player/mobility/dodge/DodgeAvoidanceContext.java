package com.miravio.jja.player.mobility.dodge;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.entity.Entity;

/**
 * Tracks the active 見切り dodge execution on the current thread.
 */
final class DodgeAvoidanceContext {
    /**
     * A per-thread stack, so a nested run restores the outer player's context when it returns.
     */
    private static final ThreadLocal<Deque<Entity>> CURRENT_ENTITIES = new ThreadLocal<>();

    private DodgeAvoidanceContext() {
    }

    /**
     * Runs the supplied dodge movement action within the player's context.
     *
     * @param player player executing the dodge movement action
     * @param action dodge movement action to run in the context
     */
    static void run(Entity player, Runnable action) {
        // A null player runs the action with no context, so isActive stays false inside it.
        if (player == null) {
            action.run();
            return;
        }

        Deque<Entity> entities = CURRENT_ENTITIES.get();
        if (entities == null) {
            entities = new ArrayDeque<>();
            CURRENT_ENTITIES.set(entities);
        }
        // Pushed before the action and popped in finally, so an exception from the action cannot
        // leave the player marked active.
        entities.push(player);
        try {
            action.run();
        } finally {
            entities.pop();
            if (entities.isEmpty()) {
                // The thread-local is removed once the stack empties, so idle threads keep no
                // deque.
                CURRENT_ENTITIES.remove();
            }
        }
    }

    /**
     * Checks whether a dodge-owned execution is active for this player.
     *
     * @param player player to check
     * @return {@code true} when 見切り avoidance context is active for this player
     */
    static boolean isActive(Entity player) {
        // Only the innermost entry counts, compared by identity. An outer player on the same stack
        // reads as inactive.
        Deque<Entity> entities = CURRENT_ENTITIES.get();
        return player != null
                && entities != null
                && !entities.isEmpty()
                && entities.peek() == player;
    }
}
