/*
 * Carries the respawn flags that every component copy policy receives while cloning.
 */
package com.miravio.jja.player.state;

public record PlayerStateCloneContext(boolean wasDeath, boolean keepInventory) {
}
