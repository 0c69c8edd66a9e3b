/*
 * Mutable fields for one anti-domain session: presentation, hold request, hold amplifier.
 */
package com.miravio.jja.feature.jja.domain.sd;

final class AntiDomainActiveSessionState {
    AntiDomainPresentation activePresentation = AntiDomainPresentation.NONE;
    boolean holdRequested;
    int holdAmplifier;
}
