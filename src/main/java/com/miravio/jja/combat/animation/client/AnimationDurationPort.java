package com.miravio.jja.combat.animation.client;

/**
 * Maps a namespaced animation name to a duration in ticks, with a fallback supplied.
 */
public interface AnimationDurationPort {
    int durationTicks(String namespace, String animationName, int fallbackTicks);
}
