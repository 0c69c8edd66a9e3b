/*
 * When the Sukuna effect expires, runs two Itadori cleanups in a fixed order. First the domain
 * lifecycle service gets a cleanup request with both the world and the player, then the
 * suppress-Sukuna service cleans up using the player alone.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.itadori.ItadoriSuppressSukunaService;
import com.miravio.jja.jujutsu.ct.jjc.character.itadori.ItadoriSukunaDomainLifecycleService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

@SuppressWarnings("unused")
public final class SukunaEffectEffectExpiresProcedureAdapter {
    private SukunaEffectEffectExpiresProcedureAdapter() {}

    public static void cleanupItadoriDomainAfterSukunaEffectLoss(LevelAccessor world, Entity player) {
        ItadoriSukunaDomainLifecycleService.requestDomainCleanupAfterSukunaEffectLoss(world, player);
        ItadoriSuppressSukunaService.cleanupAfterSukunaEffectLoss(player);
    }
}
