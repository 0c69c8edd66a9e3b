package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainInput;
import com.miravio.jja.jujutsu.barrier.sd.SimpleDomainProtectionService;

import net.minecraft.world.entity.Entity;

/**
 * The simple domain effect's active tick: while the key holds the anti-domain up, it is kept from
 * running out and its upkeep is queued; its protection is shared with those near the holder.
 */
public final class SimpleDomainOnEffectActiveTickProcedureAdapter {
    private SimpleDomainOnEffectActiveTickProcedureAdapter() {
    }

    public static void onActiveTick(Entity entity) {
        AntiDomainInput.extendHoldOnActiveTick(entity);
        AntiDomainInput.queueMaintenanceCostOnActiveTick(entity);
        SimpleDomainProtectionService.grantNearbyProtection(entity);
    }
}
