/*
 * Pairs an imbue candidate with its resolved mode; a null mode becomes DISABLED.
 */
package com.miravio.jja.jujutsu.barrier.de;

record DomainImbueAssignment(DomainImbueCandidate candidate, DomainImbueMode mode) {
    DomainImbueAssignment {
        mode = mode == null ? DomainImbueMode.DISABLED : mode;
    }
}
