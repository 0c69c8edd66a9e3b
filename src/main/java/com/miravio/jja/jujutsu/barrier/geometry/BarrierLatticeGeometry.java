/*
 * Geometry for a block-aligned barrier: the center is snapped to the nearest integer block, and
 * positions are measured as whole blocks against it. Every distance overload funnels into the
 * six-int squared-distance method, and null inputs become infinity so containment checks fail.
 * isWithinBarrierLattice applies a strict radius. isWithinOuterBlockCenterBoundary refines that
 * for shell cells with a face neighbor outside, cutting them at their center plane on the side
 * facing away from the center cell.
 */
package com.miravio.jja.jujutsu.barrier.geometry;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class BarrierLatticeGeometry {
    
    private BarrierLatticeGeometry() {}
    
    /**
     * Returns infinity if either argument is missing.
     */
    public static double distanceSquaredToBarrierLattice(@Nullable Vec3 center, @Nullable Vec3 point) {
        // The point is reduced to integer block coordinates, so any position inside one block
        // gives the same distance.
        if (center == null || point == null) return Double.POSITIVE_INFINITY;
        
        return distanceSquaredToBarrierLattice(
            center.f_82479_,
            center.f_82480_,
            center.f_82481_,
            Mth.m_14107_(point.f_82479_),
            Mth.m_14107_(point.f_82480_),
            Mth.m_14107_(point.f_82481_)
        );
    }
    
    public static double distanceSquaredToBarrierLattice(@Nullable Vec3 center, @Nullable BlockPos pos) {
        if (center == null) return Double.POSITIVE_INFINITY;
        
        return distanceSquaredToBarrierLattice(center.f_82479_, center.f_82480_, center.f_82481_, pos);
    }
    
    public static double distanceSquaredToBarrierLattice(double centerX, double centerY, double centerZ, @Nullable BlockPos pos) {
        if (pos == null) return Double.POSITIVE_INFINITY;
        
        return distanceSquaredToBarrierLattice(
            centerX,
            centerY,
            centerZ,
            pos.m_123341_(),
            pos.m_123342_(),
            pos.m_123343_()
        );
    }
    
    public static double distanceSquaredToBarrierLattice(
        double centerX,
        double centerY,
        double centerZ,
        int blockX,
        int blockY,
        int blockZ
    ) {
        // Math.round snaps each center coordinate, rounding halves upward. Example: center (0.5,
        // 64.4, -2.5) becomes (1, 64, -2); block (4, 64, -2) then gives dx -3 and a squared
        // distance of 9.
        long roundedCenterX = Math.round(centerX);
        long roundedCenterY = Math.round(centerY);
        long roundedCenterZ = Math.round(centerZ);
        
        double dx = roundedCenterX - blockX;
        double dy = roundedCenterY - blockY;
        double dz = roundedCenterZ - blockZ;
        return dx * dx + dy * dy + dz * dz;
    }
    
    /**
     * True when the block containing the point lies strictly within the radius of the rounded center.
     */
    public static boolean isWithinBarrierLattice(@Nullable Vec3 center, @Nullable Vec3 point, double radius) {
        // The strict < means radius 3 excludes a cell at squared distance 9. A negative radius
        // always fails, and null inputs fail through infinity.
        return radius >= 0.0 && distanceSquaredToBarrierLattice(center, point) < radius * radius;
    }
    
    public static boolean isWithinBarrierLattice(@Nullable Vec3 center, @Nullable BlockPos pos, double radius) {
        return radius >= 0.0 && distanceSquaredToBarrierLattice(center, pos) < radius * radius;
    }
    /**
     * Returns true when the point's block is inside the barrier lattice and, if that block is an outer boundary
     * block, the point has not passed the block's center plane in the outward direction from the center cell.
     */
    public static boolean isWithinOuterBlockCenterBoundary(@Nullable Vec3 center, @Nullable Vec3 point, double radius) {
        if (center == null || point == null || radius < 0.0) return false;
        
        // The point's own block is tested first; a point outside it fails before any plane test.
        BlockPos cell = BlockPos.m_274446_(point);
        if (!isWithinBarrierLattice(center, cell, radius)) return false;
        // A cell whose six face neighbors are all inside is interior and accepts any point within
        // it.
        if (!isOuterBoundaryCell(center, cell, radius)) return true;
        
        Vec3 centerCellCenter = Vec3.m_82512_(roundedCenterPos(center));
        Vec3 boundaryCellCenter = Vec3.m_82512_(cell);
        Vec3 outward = boundaryCellCenter.m_82546_(centerCellCenter);
        double outwardLengthSqr = outward.m_82556_();
        // A zero outward vector means the boundary cell is the center cell itself, which happens
        // at radius 1 or less. There is no direction to cut along, so the whole cell counts.
        if (outwardLengthSqr <= 1.0E-8) return true;
        
        // The dot product of the point's offset from the cell center with the outward vector is
        // non-positive on the inner half. For example, with outward (3,0,0), a point 0.2 past the
        // cell center gives 0.6 and is rejected. The 1.0E-8 tolerance keeps points on the plane.
        return point.m_82546_(boundaryCellCenter).m_82526_(outward) <= 1.0E-8;
    }
    
    public static boolean isWithinOuterBlockCenterBoundary(@Nullable Vec3 center, @Nullable BlockPos pos, double radius) {
        // A block's center lies on its own cutting plane, giving a dot product of 0, so this
        // passes whenever the block itself is inside the lattice.
        return center != null && pos != null && isWithinOuterBlockCenterBoundary(center, Vec3.m_82512_(pos), radius);
    }
    
    private static boolean isOuterBoundaryCell(Vec3 center, BlockPos pos, double radius) {
        // Any of the six face neighbors falling outside the radius marks the cell as part of the
        // outer shell.
        for (Direction direction : Direction.values()) {
            if (!isWithinBarrierLattice(center, pos.m_121945_(direction), radius)) return true;
        }
        return false;
    }
    
    private static BlockPos roundedCenterPos(Vec3 center) {
        // Uses the same rounding as distanceSquaredToBarrierLattice, so the center cell matches
        // the distance origin.
        return new BlockPos((int)Math.round(center.f_82479_), (int)Math.round(center.f_82480_), (int)Math.round(center.f_82481_));
    }
}
