/*
 * Geometric tests for pockets. isInPocketSlot checks only x and z, strictly below half the slot
 * spacing, so a spacing of 100 accepts offsets under 50. isOutsidePocketRadius compares squared 3D
 * distance with the square of the radius plus 0.5.
 */
package com.miravio.jja.feature.jja.domain.de;

import net.minecraft.world.phys.Vec3;

final class DomainExpansionPocketSlotRules {
    private DomainExpansionPocketSlotRules() {
    }

    static boolean isInPocketSlot(Vec3 position, Vec3 pocketCenter, double slotSpacing) {
        double halfSlot = slotSpacing * 0.5D;
        return Math.abs(position.f_82479_ - pocketCenter.f_82479_) < halfSlot
                && Math.abs(position.f_82481_ - pocketCenter.f_82481_) < halfSlot;
    }

    static boolean isOutsidePocketRadius(Vec3 position, Vec3 pocketCenter, double radius) {
        double radiusWithEnvelope = radius + 0.5D;
        return position.m_82557_(pocketCenter) > (radiusWithEnvelope * radiusWithEnvelope);
    }
}
