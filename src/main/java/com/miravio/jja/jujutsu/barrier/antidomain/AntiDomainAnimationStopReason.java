/*
 * Three stop reasons, with NONE as the absent case.
 */
package com.miravio.jja.jujutsu.barrier.antidomain;

enum AntiDomainAnimationStopReason {
    NONE,
    RELEASE,
    TERMINAL
}
