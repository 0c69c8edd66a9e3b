/*
 * Lets a procedure ask DomainAmplificationWitnessService whether to suppress its legacy grant.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.da.DomainAmplificationWitnessService;

public final class KenjakuRightClickedOnEntityProcedureHook {
    private KenjakuRightClickedOnEntityProcedureHook() {}

    public static boolean shouldSuppressLegacyDomainAmplificationGrant() {
        return DomainAmplificationWitnessService.shouldSuppressLegacyGrant();
    }
}
