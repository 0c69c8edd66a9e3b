/*
 * Holds per-thread context during a Six Eyes effect tick, so that later hooked calls in that tick
 * can see the watching entity and the inspected entity. beginVisibleCursePowerParticleContext
 * clears all three slots and records the viewer. The mark methods record the particle entity and
 * the overlay target. The particle-remap, scan-radius and data-line methods then read those slots.
 * Clearing at the start keeps entities from an earlier tick on the same thread out of the new one.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.resource.ce.CEParticleRemapService;
import com.miravio.jja.feature.jja.resource.ce.SixEyesCursePowerParticleDistanceService;
import com.miravio.jja.feature.jja.traits.sixeyes.SixEyesOverlayService;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SixEyesOnEffectActiveTickProcedureHook {
	/**
	 * Viewer for the current tick, read by the scan-radius extension and by the overlay health
	 * sync.
	 */
	private static final ThreadLocal<Entity> VISIBLE_CURSE_POWER_VIEWER_ENTITY = new ThreadLocal<>();
	private static final ThreadLocal<Entity> VISIBLE_CURSE_POWER_PARTICLE_ENTITY = new ThreadLocal<>();
	private static final ThreadLocal<LivingEntity> SIX_EYES_OVERLAY_TARGET = new ThreadLocal<>();

	private SixEyesOnEffectActiveTickProcedureHook() {}

	public static void clearVisibleCursePowerParticleContext() {
		VISIBLE_CURSE_POWER_VIEWER_ENTITY.remove();
		VISIBLE_CURSE_POWER_PARTICLE_ENTITY.remove();
		SIX_EYES_OVERLAY_TARGET.remove();
	}

	public static void beginVisibleCursePowerParticleContext(@Nullable Entity viewerEntity) {
		clearVisibleCursePowerParticleContext();
		if (viewerEntity != null)
			VISIBLE_CURSE_POWER_VIEWER_ENTITY.set(viewerEntity);
	}

	/**
	 * A null entity wipes all three slots, not just the particle slot, so the viewer is also lost
	 * for the rest of the tick.
	 */
	public static void markVisibleCursePowerParticleEntity(@Nullable Entity visibleEntity) {
		if (visibleEntity == null) {
			clearVisibleCursePowerParticleContext();
			return;
		}
		VISIBLE_CURSE_POWER_PARTICLE_ENTITY.set(visibleEntity);
	}

	@Nullable
	public static String remapVisibleCursePowerParticleCommand(@Nullable String command) {
		return CEParticleRemapService.remapSixEyesVisibleCursePowerParticleCommand(VISIBLE_CURSE_POWER_PARTICLE_ENTITY.get(), command);
	}

	public static double extendVisibleCursePowerParticleScanRadius(double radius) {
		return SixEyesCursePowerParticleDistanceService.extendVisibleCursePowerParticleScanRadius(radius, VISIBLE_CURSE_POWER_VIEWER_ENTITY.get());
	}

	/**
	 * Non-living targets are ignored and leave any earlier target in place. The health display is
	 * synced only when the recorded viewer is a ServerPlayer.
	 */
	public static void markSixEyesOverlayTarget(@Nullable Entity targetEntity) {
		if (!(targetEntity instanceof LivingEntity livingTarget))
			return;
		SIX_EYES_OVERLAY_TARGET.set(livingTarget);
		Entity viewerEntity = VISIBLE_CURSE_POWER_VIEWER_ENTITY.get();
		if (viewerEntity instanceof ServerPlayer viewer)
			SixEyesOverlayService.syncBodyHealthDisplayState(viewer, livingTarget);
	}

	/**
	 * Only the "DataSixEyes2" key is replaced. Any other key, or a missing recorded target,
	 * returns the vanilla value unchanged.
	 */
	public static String resolveSixEyesDataLine(String dataKey, String vanillaValue) {
		if (!"DataSixEyes2".equals(dataKey))
			return vanillaValue;
		LivingEntity target = SIX_EYES_OVERLAY_TARGET.get();
		return target == null ? vanillaValue : SixEyesOverlayService.resolveHealthLine(target);
	}
}
