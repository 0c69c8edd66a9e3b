/*
 * Values for how an anti-domain animation stops: none, release or terminal.
 */
package com.miravio.jja.feature.jja.domain.sd;

enum AntiDomainAnimationStopReason {
    NONE,
    RELEASE,
    TERMINAL
}
