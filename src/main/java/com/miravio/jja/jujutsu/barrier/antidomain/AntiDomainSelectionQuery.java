/*
 * Wraps the barrier-management preference lookup in a single null-safe resolver.
 */
package com.miravio.jja.jujutsu.barrier.antidomain;

import com.miravio.jja.jujutsu.barrier.management.BarrierTechniquePreferenceService;

import net.minecraft.world.entity.Entity;

/** Reads the current Anti-Domain selection from barrier management. */
final class AntiDomainSelectionQuery {
    private AntiDomainSelectionQuery() {
    }

    static AntiDomainTechniqueOption resolve(Entity entity) {
        AntiDomainTechniqueOption option = BarrierTechniquePreferenceService.resolveCurrentAntiDomainOption(entity);
        // A null preference becomes NONE, so callers never receive null.
        return option == null ? AntiDomainTechniqueOption.NONE : option;
    }
}
