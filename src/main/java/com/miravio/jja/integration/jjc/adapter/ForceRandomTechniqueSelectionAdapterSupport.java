/*
 * Sends a forced random technique change for an entity to ForceRandomCTChangerService and returns
 * its boolean answer unchanged.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.selection.ForceRandomCTChangerService;

import net.minecraft.world.entity.Entity;

final class ForceRandomTechniqueSelectionAdapterSupport {
	private ForceRandomTechniqueSelectionAdapterSupport() {
	}

	static boolean handle(Entity entity) {
		return ForceRandomCTChangerService.handle(entity);
	}
}
