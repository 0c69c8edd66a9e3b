/*
 * Forwards the owner and target unchanged to DomainSureHitPolicy and returns its verdict.
 */
package com.miravio.jja.feature.jja.domain.de;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

final class DomainSureHitEligibilityService {
	private DomainSureHitEligibilityService() {
	}

	static boolean shouldTreatAsActiveSureHit(@Nullable Entity owner, @Nullable Entity target) {
		return DomainSureHitPolicy.allowsSureHit(owner, target);
	}
}
