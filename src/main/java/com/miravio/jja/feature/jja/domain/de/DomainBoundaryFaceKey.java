/*
 * Identifies one rectangular patch of a domain's boundary wall by dimension, session, rounded
 * radius, face direction, the face's plane offset and a u/v range whose max bounds are exclusive,
 * all measured from the domain center rounded to whole blocks. of builds a one-cell key from a
 * single inner wall cell, and ofRectangle builds a merged key with its corners put in order.
 */
package com.miravio.jja.feature.jja.domain.de;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public record DomainBoundaryFaceKey(
        ResourceKey<Level> dimension,
        UUID sessionId,
        int radius,
        Direction face,
        int plane,
        int minU,
        int minV,
        int maxU,
        int maxV) {

    /**
     * For an X face u and v are the cell's z and y offsets, for Y they are x and z, and for Z they
     * are x and y; EAST, UP and SOUTH add one so the plane sits on the cell's far side. Example:
     * center (10.4, 64.6, -3.5) rounds to (10, 65, -3), and inner cell (12, 65, -3) facing EAST
     * gives plane 3, u 0..1, v 0..1.
     */
    public static DomainBoundaryFaceKey of(
            ResourceKey<Level> dimension,
            UUID sessionId,
            Vec3 center,
            BlockPos innerCell,
            Direction face,
            double radius) {
        BlockPos roundedCenter = roundedCenterPos(center);
        int plane;
        int minU;
        int minV;
        switch (face.m_122434_()) {
            case X -> {
                plane = innerCell.m_123341_() + (face == Direction.EAST ? 1 : 0) - roundedCenter.m_123341_();
                minU = innerCell.m_123343_() - roundedCenter.m_123343_();
                minV = innerCell.m_123342_() - roundedCenter.m_123342_();
            }
            case Y -> {
                plane = innerCell.m_123342_() + (face == Direction.UP ? 1 : 0) - roundedCenter.m_123342_();
                minU = innerCell.m_123341_() - roundedCenter.m_123341_();
                minV = innerCell.m_123343_() - roundedCenter.m_123343_();
            }
            case Z -> {
                plane = innerCell.m_123343_() + (face == Direction.SOUTH ? 1 : 0) - roundedCenter.m_123343_();
                minU = innerCell.m_123341_() - roundedCenter.m_123341_();
                minV = innerCell.m_123342_() - roundedCenter.m_123342_();
            }
            default -> throw new IllegalStateException("Unexpected axis: " + face.m_122434_());
        }
        // The radius is rounded and floored at 1, so 0.3 becomes 1 and 4.6 becomes 5, and two keys
        // are equal only if their rounded radii are.
        return new DomainBoundaryFaceKey(dimension, sessionId, Math.max(1, (int) Math.round(radius)), face, plane, minU, minV, minU + 1, minV + 1);
    }

    public static DomainBoundaryFaceKey ofRectangle(
            ResourceKey<Level> dimension,
            UUID sessionId,
            double radius,
            Direction face,
            int plane,
            int minU,
            int minV,
            int maxU,
            int maxV) {
        // Corners are sorted, so minU 5 with maxU 2 is stored as 2..5 and swapped bounds give
        // equal keys.
        return new DomainBoundaryFaceKey(
                dimension,
                sessionId,
                Math.max(1, (int) Math.round(radius)),
                face,
                plane,
                Math.min(minU, maxU),
                Math.min(minV, maxV),
                Math.max(minU, maxU),
                Math.max(minV, maxV));
    }

    private static BlockPos roundedCenterPos(Vec3 center) {
        return new BlockPos((int) Math.round(center.f_82479_), (int) Math.round(center.f_82480_), (int) Math.round(center.f_82481_));
    }
}
