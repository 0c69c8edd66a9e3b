/*
 * Gives the adapter package access to the Tsukumo star rage lifecycle: recording a target's
 * current effect and clearing retained state on manual disable.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.character.tsukumo.TsukumoStarRageLifecycleService;

import net.minecraft.world.entity.Entity;

final class TechniqueStarRageAdapterSupport {
	private TechniqueStarRageAdapterSupport() {
	}

	static void recordCurrentEffect(Entity target) {
		TsukumoStarRageLifecycleService.recordCurrentEffect(target);
	}

	static void clearRetainedOnManualDisable(Entity target) {
		TsukumoStarRageLifecycleService.clearRetainedOnManualDisable(target);
	}
}
