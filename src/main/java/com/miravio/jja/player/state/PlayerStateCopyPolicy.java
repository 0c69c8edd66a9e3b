/*
 * Decides how a component's value moves from old to new state.
 */
package com.miravio.jja.player.state;

@FunctionalInterface
public interface PlayerStateCopyPolicy<T> {
    void copy(T target, T source, PlayerStateCloneContext context);
}
