/*
 * Splits a domain clash among its owners. resolveQuotas divides a block count in proportion to
 * each owner's power. assignBlockOwnerIndexes gives blocks to the nearest owner that still has
 * quota left, using quotas in the form resolveQuotas returns. The visual-center methods place
 * owners evenly on a horizontal circle around their mean center. Owners are identified by index
 * throughout, so powers, quotas, entity ids and center lists must be index-aligned. Nothing here
 * keeps state between calls.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

final class DomainClashLayout {
    private static final double FULL_CIRCLE_RADIANS = Math.PI * 2.0D;
    /**
     * Tolerance in radians below which two owners count as lying in the same direction from the
     * clash center.
     */
    private static final double SAME_ANGLE_EPSILON = 1.0E-6D;

    private DomainClashLayout() {
    }

    /**
     * Largest-remainder split: each owner first gets the floor of its exact share. Leftover blocks
     * then go one each, ordered by largest fractional remainder, then higher power, then lower
     * index. Example: powers [3, 1] over 10 blocks give exact shares 7.5 and 2.5, floors 7 and 2,
     * and one block left over. The remainders tie at 0.5, so the higher power wins and the result
     * is [8, 2].
     */
    static int[] resolveQuotas(double[] ownerPowers, int totalBlocks) {
        int[] quotas = new int[ownerPowers.length];
        // No owners, or a non-positive block count, yields all-zero quotas.
        if (ownerPowers.length == 0 || totalBlocks <= 0) {
            return quotas;
        }

        double totalPower = 0.0D;
        for (double power : ownerPowers) {
            totalPower += Math.max(power, 0.0D);
        }
        // Negative powers count as zero. If no owner has positive power, the split is equal: three
        // zero-power owners over 10 blocks get 3.33 each, and the index tie-break gives [4, 3, 3].
        double denominator = totalPower > 0.0D ? totalPower : ownerPowers.length;

        List<QuotaRemainder> remainders = new java.util.ArrayList<>();
        int assigned = 0;
        for (int i = 0; i < ownerPowers.length; i++) {
            double ratio = totalPower > 0.0D ? Math.max(ownerPowers[i], 0.0D) / denominator : 1.0D / denominator;
            double exact = ratio * totalBlocks;
            int base = (int) Math.floor(exact);
            quotas[i] = base;
            assigned += base;
            remainders.add(new QuotaRemainder(i, exact - base, ownerPowers[i]));
        }

        remainders.sort(Comparator.comparingDouble(QuotaRemainder::remainder).reversed()
                .thenComparing(Comparator.comparingDouble(QuotaRemainder::power).reversed())
                .thenComparingInt(QuotaRemainder::index));

        int remainderIndex = 0;
        // The leftover is normally below the owner count, since each floor loses less than one, so
        // the modulo wrap only guards against rounding drift. The list is non-empty because the
        // empty case returned early.
        while (assigned < totalBlocks) {
            quotas[remainders.get(remainderIndex % remainders.size()).index()]++;
            remainderIndex++;
            assigned++;
        }
        return quotas;
    }

    /**
     * Greedy nearest-first assignment. Every block-owner pair is built, so the list holds blocks
     * times owners entries. Pairs are scanned by ascending squared distance, with ties broken by
     * higher owner power, then lower entity id, then posHash. A pair is taken only if its block is
     * still free and its owner has quota left. Blocks still free once all quotas are spent stay at
     * -1.
     */
    static int[] assignBlockOwnerIndexes(List<BlockPos> blocks, List<Vec3> ownerCenters, int[] quotas,
            double[] ownerPowers, int[] entityIds) {
        int[] assignments = new int[blocks.size()];
        Arrays.fill(assignments, -1);
        // Cloned so that decrementing does not change the caller's quotas array.
        int[] remainingQuota = quotas.clone();

        List<AssignmentCandidate> candidates = new java.util.ArrayList<>(blocks.size() * ownerCenters.size());
        for (int blockIndex = 0; blockIndex < blocks.size(); blockIndex++) {
            BlockPos pos = blocks.get(blockIndex);
            for (int ownerIndex = 0; ownerIndex < ownerCenters.size(); ownerIndex++) {
                candidates.add(new AssignmentCandidate(blockIndex, ownerIndex,
                        distanceToVisualCenterSqr(ownerCenters.get(ownerIndex), pos), ownerPowers[ownerIndex],
                        entityIds[ownerIndex], pos.m_121878_()));
            }
        }

        candidates.sort(Comparator.comparingDouble(AssignmentCandidate::distanceSquared)
                .thenComparing(Comparator.comparingDouble(AssignmentCandidate::ownerPower).reversed())
                .thenComparingInt(AssignmentCandidate::entityId)
                .thenComparingLong(AssignmentCandidate::posHash));

        Set<Integer> assignedBlocks = new HashSet<>();
        for (AssignmentCandidate candidate : candidates) {
            if (assignedBlocks.contains(candidate.blockIndex()) || remainingQuota[candidate.ownerIndex()] <= 0) {
                continue;
            }
            assignments[candidate.blockIndex()] = candidate.ownerIndex();
            remainingQuota[candidate.ownerIndex()]--;
            assignedBlocks.add(candidate.blockIndex());
            // Stops as soon as every block has an owner, skipping the remaining sorted pairs.
            if (assignedBlocks.size() == blocks.size()) {
                break;
            }
        }
        return assignments;
    }

    /**
     * The visual centers serve both for the averaged clash center and for each owner's direction.
     */
    static List<Vec3> resolveFixedVisualCenters(List<Vec3> ownerVisualCenters, double baseRadius) {
        return resolvePositionedVisualCenters(ownerVisualCenters, ownerVisualCenters, baseRadius);
    }

    /**
     * Places each owner on a horizontal circle at the height of the mean visual center. The radius
     * is baseRadius minus 2, never negative. Slots are spaced 2π divided by the owner count apart,
     * starting at the layout's base angle. Example: two owners with baseRadius 10 sit 8 blocks
     * from the center on opposite sides.
     */
    static List<Vec3> resolvePositionedVisualCenters(List<Vec3> ownerVisualCenters,
            List<Vec3> ownerPositionCenters, double baseRadius) {
        if (ownerVisualCenters.isEmpty()) {
            return List.of();
        }

        Vec3 clashCenter = resolveAverageCenter(ownerVisualCenters);
        double visualRadius = Math.max(0.0D, baseRadius - 2.0D);
        DirectionLayout layout = resolveEqualAngleDirectionLayout(clashCenter, ownerPositionCenters, ownerVisualCenters);
        List<Vec3> fixedCenters = new java.util.ArrayList<>(ownerVisualCenters.size());
        // Prefilled so that set() by owner index works; the loop below overwrites each index,
        // since the layout holds every owner once.
        for (int i = 0; i < ownerVisualCenters.size(); i++) {
            fixedCenters.add(clashCenter);
        }

        double sharedAngleStep = FULL_CIRCLE_RADIANS / Math.max(layout.owners().size(), 1);
        for (int i = 0; i < layout.owners().size(); i++) {
            DirectionalOwner owner = layout.owners().get(i);
            double angle = layout.baseAngle() + sharedAngleStep * i;
            fixedCenters.set(owner.ownerIndex(), clashCenter.m_82520_(Math.cos(angle) * visualRadius, 0.0D,
                    Math.sin(angle) * visualRadius));
        }
        return fixedCenters;
    }

    /**
     * Distance is measured from the block's middle, hence the 0.5 offset on each axis.
     */
    static double distanceToVisualCenterSqr(Vec3 ownerVisualCenter, BlockPos pos) {
        double dx = pos.m_123341_() + 0.5D - ownerVisualCenter.f_82479_;
        double dy = pos.m_123342_() + 0.5D - ownerVisualCenter.f_82480_;
        double dz = pos.m_123343_() + 0.5D - ownerVisualCenter.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * The first parameter receives the clash center. Each owner's direction is atan2 of its
     * horizontal offset from that center. It uses the owner's position center when one exists at
     * that index, and its visual center otherwise. Owners are sorted by angle, with the farther
     * owner first on equal angles.
     */
    private static DirectionLayout resolveEqualAngleDirectionLayout(Vec3 ownerVisualCenter,
            List<Vec3> ownerPositionCenters, List<Vec3> ownerVisualCenters) {
        List<DirectionalOwner> sortedOwners = new java.util.ArrayList<>(ownerVisualCenters.size());
        for (int i = 0; i < ownerVisualCenters.size(); i++) {
            Vec3 ownerPositionCenter = i < ownerPositionCenters.size() ? ownerPositionCenters.get(i)
                    : ownerVisualCenters.get(i);
            double dx = ownerPositionCenter.f_82479_ - ownerVisualCenter.f_82479_;
            double dz = ownerPositionCenter.f_82481_ - ownerVisualCenter.f_82481_;
            sortedOwners.add(new DirectionalOwner(i, Math.atan2(dz, dx), dx * dx + dz * dz));
        }
        sortedOwners.sort(Comparator.comparingDouble(DirectionalOwner::angle)
                .thenComparing(Comparator.comparingDouble(DirectionalOwner::distanceSquared).reversed()));

        // When two neighbours share a direction, the circle starts at the first of them with its
        // exact angle, and no fitting is done. A single owner always matches itself, so it keeps
        // its own direction.
        int sameAnglePairIndex = resolveSameAngleAnchorIndex(sortedOwners);
        if (sameAnglePairIndex >= 0) {
            List<DirectionalOwner> rotatedOwners = rotateOwners(sortedOwners, sameAnglePairIndex);
            return new DirectionLayout(rotatedOwners, rotatedOwners.get(0).angle());
        }

        DirectionLayout bestLayout = null;
        double bestCost = Double.POSITIVE_INFINITY;
        // Otherwise every rotation of the sorted order is tried. For each, the base angle is the
        // mean of unwrapped[i] minus i steps, which minimizes the squared error against evenly
        // spaced slots. The rotation with the lowest error wins, and the earliest one wins on
        // ties.
        for (int rotationIndex = 0; rotationIndex < sortedOwners.size(); rotationIndex++) {
            List<DirectionalOwner> rotatedOwners = rotateOwners(sortedOwners, rotationIndex);
            double[] unwrapped = unwrapAngles(rotatedOwners);
            double sharedAngleStep = FULL_CIRCLE_RADIANS / Math.max(rotatedOwners.size(), 1);
            double baseAngle = 0.0D;
            for (int i = 0; i < rotatedOwners.size(); i++) {
                baseAngle += unwrapped[i] - sharedAngleStep * i;
            }
            baseAngle /= Math.max(rotatedOwners.size(), 1);

            double cost = 0.0D;
            for (int i = 0; i < rotatedOwners.size(); i++) {
                double diff = unwrapped[i] - (baseAngle + sharedAngleStep * i);
                cost += diff * diff;
            }
            if (cost < bestCost) {
                bestCost = cost;
                bestLayout = new DirectionLayout(rotatedOwners, baseAngle);
            }
        }
        return bestLayout;
    }

    /**
     * Compares each owner with the next, wrapping from last to first. Normalizing the difference
     * makes atan2 results of π and -π count as the same direction.
     */
    private static int resolveSameAngleAnchorIndex(List<DirectionalOwner> sortedOwners) {
        for (int i = 0; i < sortedOwners.size(); i++) {
            DirectionalOwner current = sortedOwners.get(i);
            DirectionalOwner next = sortedOwners.get((i + 1) % sortedOwners.size());
            if (Math.abs(normalizeAngle(current.angle() - next.angle())) <= SAME_ANGLE_EPSILON) {
                return i;
            }
        }
        return -1;
    }

    private static List<DirectionalOwner> rotateOwners(List<DirectionalOwner> owners, int startIndex) {
        List<DirectionalOwner> rotated = new java.util.ArrayList<>(owners.size());
        for (int i = 0; i < owners.size(); i++) {
            rotated.add(owners.get((startIndex + i) % owners.size()));
        }
        return rotated;
    }

    /**
     * Adds full turns so the angles never decrease along the rotated order; for example [3.0,
     * -3.0] becomes [3.0, about 3.28].
     */
    private static double[] unwrapAngles(List<DirectionalOwner> owners) {
        double[] unwrapped = new double[owners.size()];
        if (owners.isEmpty()) {
            return unwrapped;
        }

        double previous = owners.get(0).angle();
        unwrapped[0] = previous;
        for (int i = 1; i < owners.size(); i++) {
            double angle = owners.get(i).angle();
            while (angle < previous) {
                angle += FULL_CIRCLE_RADIANS;
            }
            unwrapped[i] = angle;
            previous = angle;
        }
        return unwrapped;
    }

    /**
     * Maps an angle into (-π, π]. The Java remainder keeps the input's sign and is already within
     * one turn, so a single correction step is enough.
     */
    private static double normalizeAngle(double angle) {
        double normalized = angle % FULL_CIRCLE_RADIANS;
        if (normalized <= -Math.PI) {
            normalized += FULL_CIRCLE_RADIANS;
        } else if (normalized > Math.PI) {
            normalized -= FULL_CIRCLE_RADIANS;
        }
        return normalized;
    }

    private static Vec3 resolveAverageCenter(List<Vec3> ownerVisualCenters) {
        double x = 0.0D;
        double y = 0.0D;
        double z = 0.0D;
        for (Vec3 center : ownerVisualCenters) {
            x += center.f_82479_;
            y += center.f_82480_;
            z += center.f_82481_;
        }
        // Dividing by at least 1 avoids a zero division; an empty list yields the origin.
        double count = Math.max(ownerVisualCenters.size(), 1);
        return new Vec3(x / count, y / count, z / count);
    }

    private record QuotaRemainder(int index, double remainder, double power) {
    }

    private record AssignmentCandidate(int blockIndex, int ownerIndex, double distanceSquared, double ownerPower,
            int entityId, long posHash) {
    }

    private record DirectionalOwner(int ownerIndex, double angle, double distanceSquared) {
    }

    private record DirectionLayout(List<DirectionalOwner> owners, double baseAngle) {
    }
}
