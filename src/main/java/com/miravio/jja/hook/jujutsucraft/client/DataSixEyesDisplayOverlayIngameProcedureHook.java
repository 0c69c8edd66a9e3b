package com.miravio.jja.hook.jujutsucraft.client;

import com.miravio.jja.feature.jja.traits.sixeyes.SixEyesOverlayService;

import net.minecraft.world.entity.Entity;

/**
 * Also displays the six-eyes overlay when the owned summon overlay applies.
 */
public final class DataSixEyesDisplayOverlayIngameProcedureHook {
	private DataSixEyesDisplayOverlayIngameProcedureHook() {
	}

	/**
	 * A true fallback always shows the overlay. The owned-summon check only adds cases and never
	 * hides the overlay.
	 */
	public static boolean shouldDisplayOverlay(Entity entity, boolean fallback) {
		return fallback || SixEyesOverlayService.shouldDisplayOwnedSummonOverlay(entity);
	}
}
