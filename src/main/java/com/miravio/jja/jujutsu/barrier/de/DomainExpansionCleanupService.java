/*
 * Clears an entity's domain runtime data. clearTransient drops the radius runtime, the recorded
 * failed-clash repaint block and the domain start state; clear does the same and also drops the
 * imbue session registry entry.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.entity.Entity;

public final class DomainExpansionCleanupService {
	private DomainExpansionCleanupService() {}
	public static void clear(Entity entity) {
		clearTransient(entity);
		DomainImbueSessionRegistry.clear(entity);
	}

	public static void clearTransient(Entity entity) {
		DomainExpansionRadiusRuntime.clear(entity);
		DomainClashVisualService.clearRecordedFailedClashRepaintBlock(entity);
		DomainSureHitPolicy.clearDomainStartState(entity);
	}
}
