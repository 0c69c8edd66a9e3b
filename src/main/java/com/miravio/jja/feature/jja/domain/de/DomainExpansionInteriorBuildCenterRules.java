/*
 * Returns the interior center for the build only when the overlay is managed and an interior
 * center exists; otherwise it returns the original center.
 */
package com.miravio.jja.feature.jja.domain.de;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

final class DomainExpansionInteriorBuildCenterRules {

  private DomainExpansionInteriorBuildCenterRules() {
  }

  static Vec3 resolveInteriorOverlayBuildCenter(
      boolean managedInteriorOverlay,
      Vec3 originalCenter,
      @Nullable Vec3 interiorCenter
  ) {
    if (managedInteriorOverlay && interiorCenter != null) {
      return interiorCenter;
    }
    return originalCenter;
  }
}
