/*
 * Moves an entity between domain centers while keeping its offset from the center. For example, an
 * entity at (105, 64, 98) around source center (100, 64, 100) lands at (205, 64, 198) around
 * target center (200, 64, 200).
 */
package com.miravio.jja.feature.jja.domain.de;

import net.minecraft.world.phys.Vec3;

final class DomainExpansionPocketEntityTransferRules {
    private DomainExpansionPocketEntityTransferRules() {
    }

    static Vec3 resolveEntityTransferPosition(Vec3 entityPosition, Vec3 sourceCenter, boolean sourceInPocket,
            Vec3 targetCenter, boolean targetInPocket) {
        Vec3 sourceAnchor = resolveEntityTransferAnchor(sourceCenter, sourceInPocket);
        Vec3 targetAnchor = resolveEntityTransferAnchor(targetCenter, targetInPocket);
        Vec3 relativeOffset = entityPosition.m_82546_(sourceAnchor);
        return targetAnchor.m_82549_(relativeOffset);
    }

    // The anchor is the center whether or not it lies in a pocket.
    private static Vec3 resolveEntityTransferAnchor(Vec3 center, boolean inPocket) {
        return center;
    }
}
