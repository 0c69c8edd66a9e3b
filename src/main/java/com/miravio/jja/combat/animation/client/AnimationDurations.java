/*
 * Keeps the active duration lookup. Until install replaces it, resolve returns fallbackTicks
 * unchanged.
 */
package com.miravio.jja.combat.animation.client;

import java.util.Objects;

public final class AnimationDurations {
    /**
     * The field is volatile, so an install on one thread is visible to resolve calls on other
     * threads.
     */
    private static volatile AnimationDurationPort port = (namespace, animationName, fallbackTicks) ->
            fallbackTicks;

    private AnimationDurations() {
    }

    public static void install(AnimationDurationPort durationPort) {
        port = Objects.requireNonNull(durationPort, "durationPort");
    }

    public static int resolve(String namespace, String animationName, int fallbackTicks) {
        return port.durationTicks(namespace, animationName, fallbackTicks);
    }
}
