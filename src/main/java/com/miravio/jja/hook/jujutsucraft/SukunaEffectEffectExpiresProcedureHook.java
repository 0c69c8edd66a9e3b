/*
 * When the Sukuna effect expires, the Itadori domain cleanup is requested for the entity in its
 * world first. The suppress-Sukuna cleanup then runs on the same entity, always in that order.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.itadori.ItadoriSukunaDomainLifecycleService;
import com.miravio.jja.feature.jja.technique.family.itadori.ItadoriSuppressSukunaService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class SukunaEffectEffectExpiresProcedureHook {
	private SukunaEffectEffectExpiresProcedureHook() {
	}

	public static void cleanupItadoriDomainAfterSukunaEffectLoss(LevelAccessor world, Entity entity) {
		ItadoriSukunaDomainLifecycleService.requestDomainCleanupAfterSukunaEffectLoss(world, entity);
		ItadoriSuppressSukunaService.cleanupAfterSukunaEffectLoss(entity);
	}
}
