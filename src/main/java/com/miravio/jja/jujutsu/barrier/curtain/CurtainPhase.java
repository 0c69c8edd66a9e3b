package com.miravio.jja.jujutsu.barrier.curtain;

/**
 * Travels by ordinal in the curtain visual message, so the order must stay stable.
 */
public enum CurtainPhase {
    FORMING,
    ACTIVE
}
