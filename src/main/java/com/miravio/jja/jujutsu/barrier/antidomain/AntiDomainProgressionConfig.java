/*
 * Forwards the barrier setting that disables the simple-domain usage unlock, returning
 * BarrierSettings' value unchanged.
 */
package com.miravio.jja.jujutsu.barrier.antidomain;

import com.miravio.jja.jujutsu.barrier.BarrierSettings;

public final class AntiDomainProgressionConfig {
    private AntiDomainProgressionConfig() {
    }

    public static boolean isSimpleDomainUsageUnlockDisabled() {
        return BarrierSettings.simpleDomainUsageUnlockDisabled();
    }
}
