/*
 * Mutable press record holding whether the key is held and the option selected at press time,
 * which may be null.
 */
package com.miravio.jja.jujutsu.barrier.antidomain;

import javax.annotation.Nullable;

final class AntiDomainPressState {
    boolean keyHeld;
    @Nullable
    AntiDomainTechniqueOption selectedOptionAtPress;
}
