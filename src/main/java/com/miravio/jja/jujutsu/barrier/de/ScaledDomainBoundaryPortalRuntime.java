/*
 * Mirrors barrier holes between a scaled domain's exterior barrier and its interior copy in the
 * domain dimension. resolveLinkedBarrierPatchContext finds the first session in
 * ScaledDomainCoordinator.SESSIONS whose exterior or interior range holds the source block, and
 * maps that block to its linked cells on the other side. syncLinkedBarrierHoleOpen places hole
 * blocks on those cells. syncLinkedBarrierHoleRestored handles interior sources only and restores
 * exterior hole blocks. When a boundary cell changes, the session's domainBoundaryHoles set is
 * updated and its boundary portals are resynchronised, and the session is discarded if that sync
 * fails.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.geometry.BarrierLatticeGeometry;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class ScaledDomainBoundaryPortalRuntime {

    private ScaledDomainBoundaryPortalRuntime() {
    }

    /**
     * Each mapped target cell that is a barrier block and not already a hole gets a hole block.
     * Only a source on a boundary passage cell goes on to record exterior anchors and resync
     * portals, so holes away from the boundary never change the portal set.
     */
    static void syncLinkedBarrierHoleOpen(ServerLevel sourceLevel, BlockPos sourcePos) {
        ScaledDomainContext.LinkedBarrierPatchContext context = resolveLinkedBarrierPatchContext(sourceLevel, sourcePos);
        if (context == null) {
            return;
        }
        // The delay is read once at the source and shared by every target cell.
        double holeDelayTime = DomainBarrierCleanup.resolveDomainHoleDelayTime(sourceLevel, sourcePos);
        for (BlockPos targetPos : context.targetPositions()) {
            BlockState targetState = context.targetLevel().m_8055_(targetPos);
            // barrier 以外のブロックや既に穴になっているブロックには穴ブロックを置かない。
            if (!DomainBarrierCleanup.isBarrierBlock(targetState) || DomainBarrierCleanup.isDomainHoleBlock(targetState)) {
                continue;
            }
            DomainBarrierCleanup.placeDomainHoleBlock(context.targetLevel(), targetPos, targetState, holeDelayTime);
        }
        if (context.sourceBoundary()) {
            recordDomainBoundaryHoleExteriorAnchors(sourceLevel, context, sourcePos);
            syncScaledDomainBoundaryPortalsOrDiscard(sourceLevel.m_7654_(), context.session());
        }
    }

    /**
     * Only restores that start on the domain side are mirrored. An exterior source, or a source
     * outside every session, returns without effect.
     */
    static void syncLinkedBarrierHoleRestored(ServerLevel sourceLevel, BlockPos sourcePos) {
        ScaledDomainContext.LinkedBarrierPatchContext context = resolveLinkedBarrierPatchContext(sourceLevel, sourcePos);
        if (context == null || context.sourceIsExterior()) {
            return;
        }
        syncExteriorMirrorFromDomainRestore(context);
    }

    /**
     * Returns the base exterior radius divided by the current radius of whichever side holds pos,
     * or NaN when pos lies in neither range. Example: base 16 with a current exterior radius of 8
     * gives 2.0. On the interior side, interiorRadius() is the divisor instead.
     */
    static double resolveSessionBarrierHardnessMultiplier(ServerLevel level, BlockPos pos,
                                                                 ScaledDomainSession session) {
        if (level.m_46472_() == session.exteriorDimension
                && isWithinLinkedBarrierRange(pos, session.transform.exteriorCenter(), session.exteriorBoundaryRadius)) {
            return resolveRadiusScale(session.baseExteriorBoundaryRadius, session.exteriorBoundaryRadius);
        }
        if (level.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION
                && DomainEntityRelocationRuntime.isInInteriorSlot(Vec3.m_82512_(pos), session.transform.interiorCenter())
                && isWithinLinkedBarrierRange(pos, session.transform.interiorCenter(), session.interiorRadius())) {
            return resolveRadiusScale(session.baseExteriorBoundaryRadius, session.interiorRadius());
        }
        // NaN marks a position outside both ranges of this session, and any numeric comparison
        // with it is false.
        return Double.NaN;
    }

    /**
     * Zero, negative, infinite or NaN radii give NaN rather than a quotient, so a current radius
     * of 0 never yields Infinity.
     */
    static double resolveRadiusScale(double baseRadius, double currentRadius) {
        if (baseRadius <= 0.0D || currentRadius <= 0.0D || !Double.isFinite(baseRadius) || !Double.isFinite(currentRadius)) {
            return Double.NaN;
        }
        return baseRadius / currentRadius;
    }

    static boolean isWithinLinkedBarrierRange(BlockPos pos, Vec3 center, double radius) {
        return BarrierLatticeGeometry.isWithinOuterBlockCenterBoundary(center, pos, radius);
    }

    static boolean isLinkedBoundaryCell(BlockPos pos, Vec3 center, double radius) {
        return ScaledDomainBoundaryPortalSyncService.isBoundaryPassageCandidate(center, pos, radius);
    }

    /**
     * Looks up the precomputed cell mapping in the session's boundaryCells for the source side. It
     * keeps only cells inside the target side's range, which is interiorRadius() for an exterior
     * source and exteriorBoundaryRadius for an interior one. The result is an unmodifiable set.
     */
    static Set<BlockPos> mapLinkedPatch(BlockPos sourcePos, ScaledDomainSession session,
                                               boolean sourceIsExterior) {
        Set<BlockPos> mapped = sourceIsExterior
                ? session.boundaryCells.interiorForExterior(sourcePos)
                : session.boundaryCells.exteriorForInterior(sourcePos);
        Vec3 targetCenter = sourceIsExterior
                ? session.transform.interiorCenter()
                : session.transform.exteriorCenter();
        double targetRadius = sourceIsExterior ? session.interiorRadius() : session.exteriorBoundaryRadius;
        return mapped.stream()
                .filter(pos -> isWithinLinkedBarrierRange(pos, targetCenter, targetRadius))
                .collect(Collectors.toUnmodifiableSet());
    }

    @Nullable
    static ScaledDomainContext.LinkedBarrierPatchContext resolveLinkedBarrierPatchContext(
            ServerLevel sourceLevel, BlockPos sourcePos) {
        // A null argument, or a level with no server, yields no context.
        if (sourceLevel == null || sourcePos == null || sourceLevel.m_7654_() == null) {
            return null;
        }
        MinecraftServer server = sourceLevel.m_7654_();
        // Sessions are scanned in map iteration order and the first match wins. Within each
        // session the exterior test runs before the interior test.
        for (ScaledDomainSession session : ScaledDomainCoordinator.SESSIONS.values()) {
            if (sourceLevel.m_46472_() == session.exteriorDimension
                    && isWithinLinkedBarrierRange(sourcePos, session.transform.exteriorCenter(), session.exteriorBoundaryRadius)) {
                ServerLevel targetLevel = server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
                boolean boundary = isLinkedBoundaryCell(sourcePos, session.transform.exteriorCenter(), session.exteriorBoundaryRadius);
                // If the linked level is not loaded, null is returned at once and later sessions
                // are not tried.
                return targetLevel == null ? null : new ScaledDomainContext.LinkedBarrierPatchContext(session, targetLevel,
                        mapLinkedPatch(sourcePos, session, true), true, boundary);
            }
            // An interior source must be in the domain dimension, inside the session's interior
            // slot, and within its interior radius.
            if (sourceLevel.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION
                    && DomainEntityRelocationRuntime.isInInteriorSlot(Vec3.m_82512_(sourcePos), session.transform.interiorCenter())
                    && isWithinLinkedBarrierRange(sourcePos, session.transform.interiorCenter(), session.interiorRadius())) {
                ServerLevel targetLevel = server.m_129880_(session.exteriorDimension);
                boolean boundary = isLinkedBoundaryCell(sourcePos, session.transform.interiorCenter(), session.interiorRadius());
                return targetLevel == null ? null : new ScaledDomainContext.LinkedBarrierPatchContext(session, targetLevel,
                        mapLinkedPatch(sourcePos, session, false), false, boundary);
            }
        }
        return null;
    }

    /**
     * Anchors are exterior boundary cells: the source itself for an exterior source, otherwise the
     * mapped target cells. An anchor stays in domainBoundaryHoles only while at least one cell of
     * its interior patch is an open boundary hole; otherwise it is removed.
     */
    static void recordDomainBoundaryHoleExteriorAnchors(ServerLevel sourceLevel,
                                                               ScaledDomainContext.LinkedBarrierPatchContext context, BlockPos sourcePos) {
        // The interior patch is always tested in the domain level, which is the target level when
        // the source is exterior.
        ServerLevel domainLevel = context.sourceIsExterior() ? context.targetLevel() : sourceLevel;
        for (BlockPos exteriorPos : context.sourceIsExterior() ? Set.of(sourcePos.m_7949_()) : context.targetPositions()) {
            if (!isLinkedBoundaryCell(exteriorPos, context.session().transform.exteriorCenter(),
                    context.session().exteriorBoundaryRadius)) {
                continue;
            }
            Set<BlockPos> domainPatch = mapLinkedPatch(exteriorPos, context.session(), true);
            if (hasOpenBoundaryHole(domainLevel, domainPatch)) {
                context.session().domainBoundaryHoles.add(exteriorPos.m_7949_());
            } else {
                context.session().domainBoundaryHoles.remove(exteriorPos);
            }
        }
    }

    /**
     * Called only for an interior source, so targetLevel is the exterior level here. For each
     * mapped exterior cell, the loop refreshes that cell's boundary anchor and turns a hole block
     * back into barrier. Portals are resynced only if the hole set actually changed.
     */
    static void syncExteriorMirrorFromDomainRestore(ScaledDomainContext.LinkedBarrierPatchContext context) {
        ServerLevel exteriorLevel = context.targetLevel();
        ServerLevel domainLevel = exteriorLevel.m_7654_().m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
        if (domainLevel == null) {
            return;
        }
        boolean boundaryChanged = false;
        for (BlockPos exteriorPos : context.targetPositions()) {
            if (isLinkedBoundaryCell(exteriorPos, context.session().transform.exteriorCenter(),
                    context.session().exteriorBoundaryRadius)) {
                Set<BlockPos> domainPatch = mapLinkedPatch(exteriorPos, context.session(), true);
                if (hasOpenBoundaryHole(domainLevel, domainPatch)) {
                    // The |= keeps any change reported by add or remove, so a restore that leaves
                    // the set unchanged skips the portal resync.
                    boundaryChanged |= context.session().domainBoundaryHoles.add(exteriorPos.m_7949_());
                } else {
                    boundaryChanged |= context.session().domainBoundaryHoles.remove(exteriorPos);
                }
            }
            if (DomainBarrierCleanup.isDomainHoleBlock(exteriorLevel.m_8055_(exteriorPos))) {
                DomainBarrierCleanup.restoreDomainHoleBarrier(exteriorLevel, exteriorPos);
            }
        }
        if (boundaryChanged) {
            syncScaledDomainBoundaryPortalsOrDiscard(exteriorLevel.m_7654_(), context.session());
        }
    }

    /**
     * Shared by the open and restore paths, so a failed sync is handled the same way on both.
     */
    private static void syncScaledDomainBoundaryPortalsOrDiscard(MinecraftServer server, ScaledDomainSession session) {
        if (!ScaledDomainSessionFactory.syncScaledDomainBoundaryPortalsNow(server, session)) {
            // 境界穴用ポータル同期に失敗したセッションは破棄する。
            ScaledDomainLifecycle.discard(server, session);
        }
    }

    /**
     * Returns true at the first open boundary hole. A null level, or a null or empty set, gives
     * false.
     */
    static boolean hasOpenBoundaryHole(ServerLevel level, Set<BlockPos> positions) {
        if (level == null || positions == null || positions.isEmpty()) {
            return false;
        }
        for (BlockPos pos : positions) {
            if (DomainBarrierCleanup.isOpenBoundaryHoleBlock(level, pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds each coordinate to the nearest block; Math.round rounds halves upward, so 3.5 becomes
     * 4 and -3.5 becomes -3.
     */
    static BlockPos roundedCenterPos(Vec3 center) {
        return new BlockPos((int) Math.round(center.f_82479_), (int) Math.round(center.f_82480_),
                (int) Math.round(center.f_82481_));
    }
}
