/*
 * Chooses, cell by cell, the block name a domain barrier should place, using the squared distance
 * to the barrier lattice in concentric bands: outer shell, inner shell, then a floor layer up to
 * four blocks deep, with special patterns for some domain ids. The names for the three roles come
 * from the owner's persistent data after the mod's domain block procedure runs. The closed-build
 * variant first filters out buried air cells, then fills solid interior cells above the floor. A
 * null result means the cell is left unchanged.
 */
package com.miravio.jja.feature.jja.domain.de;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.procedures.GetDomainBlockProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class DomainBarrierBlockResolver {
    private static final String IN_BARRIER = "jujutsucraft:in_barrier";
    private static final String DOMAIN_GRASS = "jujutsucraft:domain_grass";
    private static final String DOMAIN_WATER = "jujutsucraft:domain_water";
    private static final String DOMAIN_SAND = "jujutsucraft:domain_sand";
    private static final String DOMAIN_FENCE = "jujutsucraft:domain_fence";
    private static final String DOMAIN_STONE_BRICKS = "jujutsucraft:domain_stone_bricks";
    /**
     * Blocks carrying this tag are always processed by the closed build, whatever their position
     * or surroundings.
     */
    private static final ResourceLocation BARRIER_TAG_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "barrier");

    private DomainBarrierBlockResolver() {}

    static DomainBlocks resolveDomainBlocks(Entity owner) {
        // The three names are read only after the procedure has run on the owner, so this order
        // matters.
        GetDomainBlockProcedure.execute(owner);
        return new DomainBlocks(
                owner.getPersistentData().m_128461_("domain_outside"),
                owner.getPersistentData().m_128461_("domain_inside"),
                owner.getPersistentData().m_128461_("domain_floor"));
    }

    static @Nullable String resolveDesiredBlockName(DomainBlocks blocks,
                                                    BlockPos pos,
                                                    Vec3 center,
                                                    Vec3 patternAnchor,
                                                    double radius,
                                                    double domainId,
                                                    boolean openBarrier) {
        // In this form the distance is measured to the barrier lattice, and the floor sits one
        // block below the center's y.
        double distanceSquared = DomainBarrierLatticeGeometry.distanceSquaredToBarrierLattice(center, pos);
        return resolveDesiredBlockName(blocks, pos, center, patternAnchor, radius,
                distanceSquared, center.f_82480_ - 1.0D, domainId, openBarrier);
    }

    static @Nullable String resolveDesiredBlockName(DomainBlocks blocks,
                                                    BlockPos pos,
                                                    Vec3 center,
                                                    Vec3 patternAnchor,
                                                    double radius,
                                                    double distanceSquared,
                                                    double yFloor,
                                                    double domainId,
                                                    boolean openBarrier) {
        // A non-positive radius gives no block. Otherwise the bands run outward; for radius 10, a
        // squared distance of 100 or more is outside the barrier, 81 to under 100 is the outer
        // shell, 64 to under 81 is the inner shell, and below 64 only the floor layer from yFloor
        // down to yFloor - 4 is filled.
        if (blocks == null || pos == null || center == null || patternAnchor == null || radius <= 0.0D) {
            return null;
        }
        if (distanceSquared >= radius * radius) {
            return null;
        }
        // Math.max keeps the band edges at zero for radii under 1 or 2, so a barrier of radius 1
        // is all outer shell.
        if (distanceSquared >= Math.max(0.0D, radius - 1.0D) * Math.max(0.0D, radius - 1.0D)) {
            return blocks.outside();
        }
        if (distanceSquared >= Math.max(0.0D, radius - 2.0D) * Math.max(0.0D, radius - 2.0D)) {
            return resolveInsideShellBlock(blocks, pos, center, yFloor, domainId);
        }
        if (pos.m_123342_() > yFloor || pos.m_123342_() < yFloor - 4.0D) {
            return null;
        }
        return resolveFloorBlock(blocks, pos, center, patternAnchor, radius, distanceSquared, yFloor, domainId);
    }

    static @Nullable String resolveClosedBarrierBuildBlockName(DomainBlocks blocks,
                                                               LevelAccessor world,
                                                               BlockPos pos,
                                                               BlockState currentState,
                                                               Vec3 center,
                                                               Vec3 patternAnchor,
                                                               double radius,
                                                               double distanceSquared,
                                                               double yFloor,
                                                               double domainId,
                                                               double closeType,
                                                               boolean cover,
                                                               boolean failed) {
        // Cells rejected by the filter return null before any band test, so they are never
        // rewritten.
        if (!shouldProcessClosedBarrierBuildCell(world, pos, currentState, distanceSquared, yFloor, domainId, radius)) {
            return null;
        }
        if (distanceSquared >= radius * radius) {
            return null;
        }
        if (distanceSquared >= Math.max(0.0D, radius - 1.0D) * Math.max(0.0D, radius - 1.0D)) {
            return blocks.outside();
        }
        if (distanceSquared >= Math.max(0.0D, radius - 2.0D) * Math.max(0.0D, radius - 2.0D)) {
            return resolveInsideShellBlock(blocks, pos, center, yFloor, domainId);
        }
        // At or below the floor this behaves like resolveDesiredBlockName; above it, solid cells
        // are filled and empty cells are left alone.
        if (pos.m_123342_() <= yFloor) {
            return pos.m_123342_() < yFloor - 4.0D
                    ? null
                    : resolveFloorBlock(blocks, pos, center, patternAnchor, radius, distanceSquared, yFloor, domainId);
        }
        if (!world.m_46859_(pos)) {
            // A negative closeType with neither cover nor failed set fills these cells with the
            // floor block; any other combination uses in_barrier.
            return closeType < 0.0D && !cover && !failed ? blocks.floor() : IN_BARRIER;
        }
        return null;
    }

    static boolean shouldLiftEntitiesForClosedBuildCell(BlockPos pos, double distanceSquared, double yFloor, double radius) {
        // True for every cell at or below the floor, and for cells above it that lie in the
        // two-block shell band inside the radius.
        return pos != null && (pos.m_123342_() <= yFloor
                || distanceSquared < radius * radius
                && distanceSquared >= Math.max(0.0D, radius - 2.0D) * Math.max(0.0D, radius - 2.0D));
    }

    private static boolean shouldProcessClosedBarrierBuildCell(LevelAccessor world,
                                                               BlockPos pos,
                                                               BlockState currentState,
                                                               double distanceSquared,
                                                               double yFloor,
                                                               double domainId,
                                                               double radius) {
        if (world == null || pos == null || currentState == null) {
            return false;
        }
        // Tagged barrier blocks are processed even deep below the floor with only air around them.
        if (currentState.m_204336_(BlockTags.create(BARRIER_TAG_ID))) {
            return true;
        }
        boolean outsideShell = distanceSquared < radius * radius
                && distanceSquared >= Math.max(0.0D, radius - 1.0D) * Math.max(0.0D, radius - 1.0D);
        // Domain ids 8 and 21 scan one block deeper; with yFloor 64, y 64 and above passes for
        // every id, and y 63 passes only for ids 8 and 21.
        double floorScanDepth = domainId == 8.0D || domainId == 21.0D ? 2.0D : 1.0D;
        // Otherwise a cell is processed if it lies above that depth, sits in the outer shell, is
        // not air, or touches a non-air block on any of its six faces; deeper air cells surrounded
        // by air are skipped.
        return pos.m_123342_() > yFloor - floorScanDepth
                || outsideShell
                || !currentState.m_60795_()
                || !world.m_8055_(pos.m_122029_()).m_60795_()
                || !world.m_8055_(pos.m_122024_()).m_60795_()
                || !world.m_8055_(pos.m_7494_()).m_60795_()
                || !world.m_8055_(pos.m_7495_()).m_60795_()
                || !world.m_8055_(pos.m_122019_()).m_60795_()
                || !world.m_8055_(pos.m_122012_()).m_60795_();
    }

    /**
     * Only domain ids 1 and 15 pattern the inner shell; every other id gets the plain inside
     * block.
     */
    private static String resolveInsideShellBlock(DomainBlocks blocks,
                                                  BlockPos pos,
                                                  Vec3 center,
                                                  double yFloor,
                                                  double domainId) {
        int roundedX = (int) Math.round(center.f_82479_);
        int roundedY = (int) Math.round(center.f_82480_);
        int roundedZ = (int) Math.round(center.f_82481_);
        if (domainId == 1.0D) {
            // Example with center x rounded to 100: x 102 or 107 gets the inside block and x 103
            // gets in_barrier, while the floor row always gets the inside block.
            return pos.m_123342_() != yFloor && Math.abs(pos.m_123341_() - roundedX) % 5 != 2
                    ? IN_BARRIER
                    : blocks.inside();
        }
        if (domainId == 15.0D) {
            // in_barrier is used only where all three offsets miss, so the inside block forms a
            // grid where the x or y offset is 2 or the z offset is 4, each modulo 5, plus the
            // floor row.
            return pos.m_123342_() != yFloor
                            && Math.abs(pos.m_123341_() - roundedX) % 5 != 2
                            && Math.abs(pos.m_123342_() - roundedY) % 5 != 2
                            && Math.abs(pos.m_123343_() - roundedZ) % 5 != 4
                    ? IN_BARRIER
                    : blocks.inside();
        }
        return blocks.inside();
    }

    private static String resolveFloorBlock(DomainBlocks blocks,
                                            BlockPos pos,
                                            Vec3 center,
                                            Vec3 patternAnchor,
                                            double radius,
                                            double distanceSquared,
                                            double yFloor,
                                            double domainId) {
        if (domainId == 8.0D) {
            // Distance is measured from the rounded pattern anchor, not the barrier center; with
            // radius 20 this gives grass below squared distance 182.25 (13.5 blocks), sand below
            // 324 (18 blocks) or anywhere under yFloor - 0.5, and water beyond.
            double patternDistanceSquared = patternDistanceSquared(pos, patternAnchor);
            if (patternDistanceSquared < radius * 0.675D * (radius * 0.675D)) {
                return DOMAIN_GRASS;
            }
            if (patternDistanceSquared < radius * 0.9D * (radius * 0.9D)
                    || pos.m_123342_() < yFloor - 0.5D) {
                return DOMAIN_SAND;
            }
            return DOMAIN_WATER;
        }
        if (domainId == 21.0D) {
            // Below the floor row, cells past center x + radius/2 become water down to yFloor -
            // 1.5; all other cells get the floor block.
            if (pos.m_123342_() < yFloor - 0.5D) {
                return pos.m_123341_() > center.f_82479_ + radius * 0.5D && pos.m_123342_() >= yFloor - 1.5D
                        ? DOMAIN_WATER
                        : blocks.floor();
            }
            // On the floor row, a one-block strip just below center x + radius/2 gets a fence; for
            // example, center x 100 and radius 20 put it at x 109, and the rest of the row becomes
            // in_barrier.
            if (pos.m_123341_() < center.f_82479_ + radius * 0.5D
                    && pos.m_123341_() >= center.f_82479_ + radius * 0.5D - 1.0D) {
                return DOMAIN_FENCE;
            }
            return IN_BARRIER;
        }
        if (domainId == 27.0D) {
            // The floor block fills the inner half of the radius, and stone bricks fill the outer
            // half of the floor disc.
            return distanceSquared < radius * 0.5D * (radius * 0.5D) ? blocks.floor() : DOMAIN_STONE_BRICKS;
        }
        return blocks.floor();
    }

    /**
     * Each anchor coordinate is rounded to a whole block first, so a fractional anchor still
     * centers the pattern on one block.
     */
    private static double patternDistanceSquared(BlockPos pos, Vec3 patternAnchor) {
        double dx = pos.m_123341_() - Math.round(patternAnchor.f_82479_);
        double dy = pos.m_123342_() - Math.round(patternAnchor.f_82480_);
        double dz = pos.m_123343_() - Math.round(patternAnchor.f_82481_);
        return dx * dx + dy * dy + dz * dz;
    }

    record DomainBlocks(String outside, String inside, String floor) {
    }
}
