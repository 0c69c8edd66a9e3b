package com.miravio.jja.jujutsu.revival;

/**
 * C2S: the waiting player gives up on revival.
 */
public record JjaReviveGiveUpMessage() {
}
