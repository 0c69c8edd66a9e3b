/*
 * Identifies a rectangle on one face plane of a domain boundary. The key combines dimension,
 * session, rounded radius and face, with plane and U/V bounds taken relative to the rounded
 * center. of builds a one-cell rectangle from a single inner cell's face, and ofRectangle
 * normalises arbitrary corner pairs.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

record DomainBoundaryFaceKey(ResourceKey<Level> dimension, UUID sessionId, int radius, Direction face, int plane, int minU, int minV, int maxU, int maxV) {
	public static DomainBoundaryFaceKey of(ResourceKey<Level> dimension, UUID sessionId, Vec3 center, BlockPos innerCell, Direction face, double radius) {
		BlockPos roundedCenter = roundedCenterPos(center);
		int plane;
		int minU;
		int minV;
		switch (face.m_122434_()) {
		case X:
			// For the positive faces (EAST, UP, SOUTH) the plane sits on the far side of the cell,
			// one past its coordinate. The opposite faces use the cell's own coordinate. For
			// example, cell x 10 with center x 7 gives plane 4 for EAST and 3 for WEST.
			plane = innerCell.m_123341_() + (face == Direction.EAST ? 1 : 0) - roundedCenter.m_123341_();
			minU = innerCell.m_123343_() - roundedCenter.m_123343_();
			minV = innerCell.m_123342_() - roundedCenter.m_123342_();
			break;
		case Y:
			plane = innerCell.m_123342_() + (face == Direction.UP ? 1 : 0) - roundedCenter.m_123342_();
			// U and V are the two axes other than the face axis: z and y for X faces, x and z for
			// Y faces, x and y for Z faces.
			minU = innerCell.m_123341_() - roundedCenter.m_123341_();
			minV = innerCell.m_123343_() - roundedCenter.m_123343_();
			break;
		case Z:
			plane = innerCell.m_123343_() + (face == Direction.SOUTH ? 1 : 0) - roundedCenter.m_123343_();
			minU = innerCell.m_123341_() - roundedCenter.m_123341_();
			minV = innerCell.m_123342_() - roundedCenter.m_123342_();
			break;

		default:
			throw new IllegalStateException("Unexpected axis: " + face.m_122434_());

		}
		// The radius is rounded and floored at 1, so 0.2 and 1.4 give the same key. The max bounds
		// are the min bounds plus one, spanning one cell.
		return new DomainBoundaryFaceKey(dimension, sessionId, Math.max(1, (int) Math.round(radius)), face, plane, minU, minV, minU + 1, minV + 1);
	}

	public static DomainBoundaryFaceKey ofRectangle(ResourceKey<Level> dimension, UUID sessionId, double radius, Direction face, int plane, int minU, int minV, int maxU, int maxV) {
		// Corners can be given in either order. Sorting them means swapped inputs produce equal
		// keys.
		return new DomainBoundaryFaceKey(dimension, sessionId, Math.max(1, (int) Math.round(radius)), face, plane, Math.min(minU, maxU), Math.min(minV, maxV), Math.max(minU, maxU),
				Math.max(minV, maxV));
	}

	private static BlockPos roundedCenterPos(Vec3 center) {
		return new BlockPos((int) Math.round(center.f_82479_), (int) Math.round(center.f_82480_), (int) Math.round(center.f_82481_));
	}
}
