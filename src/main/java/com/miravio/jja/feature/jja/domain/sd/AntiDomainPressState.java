/*
 * Records the option chosen when a key went down and whether it stays held.
 */
package com.miravio.jja.feature.jja.domain.sd;

import javax.annotation.Nullable;

final class AntiDomainPressState {
    @Nullable
    AntiDomainTechniqueOption selectedOptionAtPress;
    boolean keyHeld;
}
