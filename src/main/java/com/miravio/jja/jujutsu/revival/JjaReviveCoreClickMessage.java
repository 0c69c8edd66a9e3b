package com.miravio.jja.jujutsu.revival;

/**
 * C2S: the revive core was clicked.
 */
public record JjaReviveCoreClickMessage() {
}
