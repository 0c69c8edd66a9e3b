/*
 * Holds two geometry checks against an interior center. The slot check tests the horizontal X/Z
 * square, open at half the spacing, and ignores Y. The radius check adds a half-block margin and
 * compares squared distances.
 */
package com.miravio.jja.feature.jja.domain.de;

import net.minecraft.world.phys.Vec3;

final class DomainExpansionInteriorSlotRules {

  private DomainExpansionInteriorSlotRules() {}

  static boolean isInInteriorSlot(Vec3 position, Vec3 interiorCenter, double slotSpacing) {
    double halfSlot = slotSpacing * 0.5D;
    return Math.abs(position.f_82479_ - interiorCenter.f_82479_) < halfSlot
        && Math.abs(position.f_82481_ - interiorCenter.f_82481_) < halfSlot;
  }

  static boolean isOutsideInteriorRadius(Vec3 position, Vec3 interiorCenter, double radius) {
    double radiusWithEnvelope = radius + 0.5D;
    return position.m_82557_(interiorCenter) > radiusWithEnvelope * radiusWithEnvelope;
  }
}
