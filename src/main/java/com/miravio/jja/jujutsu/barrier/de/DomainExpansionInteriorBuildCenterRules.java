/*
 * Uses the interior center as the build center only when the interior overlay is managed and an
 * interior center is given; otherwise it keeps the original center.
 */
package com.miravio.jja.jujutsu.barrier.de;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

final class DomainExpansionInteriorBuildCenterRules {
	private DomainExpansionInteriorBuildCenterRules() {
	}

	static Vec3 resolveInteriorOverlayBuildCenter(boolean managedInteriorOverlay, Vec3 originalCenter,
			@Nullable Vec3 interiorCenter) {
		return managedInteriorOverlay && interiorCenter != null ? interiorCenter : originalCenter;
	}
}
