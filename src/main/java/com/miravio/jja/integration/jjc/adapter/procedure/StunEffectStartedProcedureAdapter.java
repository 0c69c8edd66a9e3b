/*
 * When the stun effect starts on an entity, hands that entity to OwnedSummonReleaseService so the
 * summons it owns are released for the stun.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.summon.OwnedSummonReleaseService;

import net.minecraft.world.entity.Entity;

@SuppressWarnings("unused")
public final class StunEffectStartedProcedureAdapter {
    private StunEffectStartedProcedureAdapter() {}

    public static void releaseOwnedSummons(Entity entity) {
        OwnedSummonReleaseService.releaseForOwnerStun(entity);
    }
}
