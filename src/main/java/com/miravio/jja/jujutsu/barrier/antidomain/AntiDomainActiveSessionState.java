/*
 * Mutable holder for a session's presentation, hold request and hold amplifier; the presentation
 * starts as NONE.
 */
package com.miravio.jja.jujutsu.barrier.antidomain;

final class AntiDomainActiveSessionState {
    AntiDomainPresentation activePresentation = AntiDomainPresentation.NONE;
    boolean holdRequested;
    int holdAmplifier;
}
