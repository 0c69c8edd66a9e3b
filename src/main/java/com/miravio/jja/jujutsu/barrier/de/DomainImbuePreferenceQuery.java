/*
 * Wraps the three BarrierTechniquePreferenceService lookups that imbue code needs. These are
 * whether the player prefers a barrierless domain, whether the domain type settings category is
 * visible to them, and which domain type option applies for a given branch slot.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.management.BarrierTechniquePreferenceService;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchSlot;
import com.miravio.jja.jujutsu.ct.management.TechniqueSettingCategory;

import net.minecraft.server.level.ServerPlayer;

final class DomainImbuePreferenceQuery {

	private DomainImbuePreferenceQuery() {
	}

	static boolean shouldUseBarrierlessDomain(ServerPlayer player) {
		return BarrierTechniquePreferenceService.shouldUseBarrierlessDomain(player);
	}

	static boolean isDomainTypeVisible(ServerPlayer player) {
		return BarrierTechniquePreferenceService.resolveAvailability(player).isVisible(TechniqueSettingCategory.DOMAIN_TYPE);
	}

	static DomainTypeOption domainType(ServerPlayer player, TechniqueBranchSlot slot) {
		return BarrierTechniquePreferenceService.resolveDomainType(player, slot);
	}
}
