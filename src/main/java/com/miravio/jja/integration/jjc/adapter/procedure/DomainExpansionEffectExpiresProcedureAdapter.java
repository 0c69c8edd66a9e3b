/*
 * Adapts the native effect-expiry cleanup scripts. Release-effect resolution and its follow-up go
 * to the burnout service, with the follow-up told whether the resolved effect was added.
 * clearCounter tears down domain state in a fixed sequence.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.BarrierlessDomainDomainVisualSyncService;
import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainExpansionCleanupService;
import com.miravio.jja.jujutsu.barrier.de.DomainPortalClashCoordinator;
import com.miravio.jja.jujutsu.barrier.de.DomainReleaseBurnoutService;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Additive adapter for the native effect-expiry cleanup scripts.
 */
public final class DomainExpansionEffectExpiresProcedureAdapter {
	private DomainExpansionEffectExpiresProcedureAdapter() {
	}

	public static MobEffectInstance resolveReleaseEffect(LivingEntity entity, MobEffectInstance source) {
		return DomainReleaseBurnoutService.resolveReleaseEffect(entity, source);
	}

	/**
	 * releaseEffectAdded carries the outcome of applying the instance returned by
	 * resolveReleaseEffect, so this call belongs after that application.
	 */
	public static void afterReleaseEffect(LivingEntity entity, MobEffectInstance source, boolean releaseEffectAdded) {
		DomainReleaseBurnoutService.afterReleaseEffect(entity, source, releaseEffectAdded);
	}


	public static void clearCounter(Entity entity) {
		// The projected domain release starts first, before visual state, counters and cleanup
		// data are cleared. The portal clash coordinator therefore runs while that state is still
		// present.
		DomainPortalClashCoordinator.beginProjectedDomainRelease(entity);
		BarrierlessDomainDomainVisualSyncService.clearActiveState(entity);
		DomainCounters.clear(entity);
		DomainExpansionCleanupService.clear(entity);
	}
}
