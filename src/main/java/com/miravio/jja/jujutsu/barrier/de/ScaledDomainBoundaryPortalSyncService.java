/*
 * Reconciles the portal pairs that let entities pass through holes in a scaled domain's exterior
 * boundary with the faces that should currently have one. Desired faces come from
 * ScaledDomainBoundaryPortalLayout shapes built over cells judged open. Live pairs whose key is no
 * longer desired are discarded first, then missing faces are spawned. One variant keeps
 * DomainPortalTransport pairs and reports failure. The other keeps DomainPortals lists that expire
 * after a fixed lifetime and are not respawned while their face stays desired.
 * clearScaledDomainBoundaryPortals tears down either kind.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

final class ScaledDomainBoundaryPortalSyncService {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** A DomainPortals portal list lasts 72000 ticks of exterior game time. */
    private static final long PORTAL_LIST_LIFETIME_TICKS = 72000L;

    private ScaledDomainBoundaryPortalSyncService() {
    }

    /**
     * A zero, negative or NaN radius disables boundary portals, so each sync then removes every
     * live pair.
     */
    static boolean allowsScaledDomainBoundaryPortal(double exteriorRadius) {
        return exteriorRadius > 0.0D;
    }

    /**
     * Returns false on a null level or map, or when a spawn fails. Pairs spawned before the
     * failure stay in livePortals. A spawn that throws or returns null also disables
     * DomainArenaPool for the rest of the server's lifetime.
     */
    static boolean syncScaledDomainBoundaryPortals(ServerLevel exteriorLevel, ServerLevel domainLevel, UUID sessionId,
                                                          DomainSpaceTransform transform, double exteriorBoundaryRadius,
                                                          Set<BlockPos> domainBoundaryHoles,
                                                          Map<DomainBoundaryFaceKey, DomainPortalTransport.BoundaryPortalPair> livePortals) {
        if (exteriorLevel == null || domainLevel == null || livePortals == null) {
            return false;
        }
        List<PortalFaceSpec> desiredSpecs = allowsScaledDomainBoundaryPortal(exteriorBoundaryRadius)
                ? collectDesiredPortalFaces(exteriorLevel, exteriorLevel.m_46472_(), sessionId, transform,
                exteriorBoundaryRadius, domainBoundaryHoles)
                : List.of();
        Set<DomainBoundaryFaceKey> desiredKeys = new HashSet<>();
        for (PortalFaceSpec spec : desiredSpecs) {
            desiredKeys.add(spec.key());
        }
        // Stale pairs are discarded before any spawn, and a face whose key is still desired keeps
        // its existing pair.
        livePortals.entrySet().removeIf(entry -> {
            if (desiredKeys.contains(entry.getKey())) {
                return false;
            }
            entry.getValue().discard();
            return true;
        });
        for (PortalFaceSpec spec : desiredSpecs) {
            // Faces that already have a live pair are skipped, so repeated syncs with unchanged
            // holes spawn nothing.
            if (livePortals.containsKey(spec.key())) {
                continue;
            }
            DomainPortalTransport.BoundaryPortalPair portalPair;
            try {
                portalPair = ScaledDomainCoordinator.transport().spawnDomainHolePortalPair(
                        sessionId, exteriorLevel, domainLevel, spec.face(), spec.sourceArea(),
                        spec.sourceCells(), spec.destinationCenter());
            } catch (RuntimeException exception) {
                LOGGER.error("Failed to create scaled domain hole portal pair", exception);
                DomainArenaPool.disableForServerLifetime();
                return false;
            }
            if (portalPair == null) {
                DomainArenaPool.disableForServerLifetime();
                return false;
            }
            livePortals.put(spec.key(), portalPair);
        }
        return true;
    }

    /**
     * Same reconciliation for a DomainExpansionSession, whose pairs are DomainPortals portal lists
     * that expire. Expired pairs go first, and a face whose pair expired is not respawned while it
     * stays desired. An empty spawn stores nothing, so that face is tried again on the next sync.
     */
    static void syncScaledDomainBoundaryPortals(ServerLevel exteriorLevel, ServerLevel domainLevel, UUID sessionId,
                                                Vec3 exteriorCenter, Vec3 interiorCenter,
                                                double exteriorBoundaryRadius, double interiorRadius,
                                                Set<BlockPos> domainBoundaryHoles,
                                                Set<DomainBoundaryFaceKey> expiredPortalKeys,
                                                Map<DomainBoundaryFaceKey, List<Object>> livePortals) {
        if (exteriorLevel == null || domainLevel == null || livePortals == null) {
            return;
        }
        // Exterior game time is used both for the expiry check and for the new expiry stamp.
        long gameTime = exteriorLevel.m_46467_();
        discardExpiredScaledDomainBoundaryPortals(livePortals, expiredPortalKeys, gameTime);
        List<PortalFaceSpec> desiredSpecs = allowsScaledDomainBoundaryPortal(exteriorBoundaryRadius)
                ? collectDesiredPortalFaces(exteriorLevel, exteriorLevel.m_46472_(), sessionId,
                new DomainSpaceTransform(exteriorLevel.m_46472_(), exteriorCenter, interiorCenter, Vec3.f_82478_,
                        interiorRadius, exteriorBoundaryRadius), exteriorBoundaryRadius, domainBoundaryHoles)
                : List.of();
        Set<DomainBoundaryFaceKey> desiredKeys = new HashSet<>();
        for (PortalFaceSpec spec : desiredSpecs) {
            desiredKeys.add(spec.key());
        }
        // Forgetting expired keys that are no longer desired means a face that closes and later
        // reopens gets a fresh pair. While a face stays desired, its expired key blocks
        // respawning.
        expiredPortalKeys.retainAll(desiredKeys);
        livePortals.entrySet().removeIf(entry -> {
            if (desiredKeys.contains(entry.getKey())) {
                return false;
            }
            DomainPortals.discardPortals(entry.getValue());
            return true;
        });
        for (PortalFaceSpec spec : desiredSpecs) {
            if (livePortals.containsKey(spec.key()) || expiredPortalKeys.contains(spec.key())) {
                continue;
            }
            List<Object> portalPair = DomainPortals.spawnScaledDomainBoundaryPortalPair(exteriorLevel, domainLevel,
                    spec.face(), spec.sourceArea(), spec.destinationCenter());
            // Example: a list spawned at game time 1000 expires at 73000.
            if (!portalPair.isEmpty()) {
                DomainPortals.setScaledDomainBoundaryPortalExpiresAt(portalPair, gameTime + PORTAL_LIST_LIFETIME_TICKS);
                livePortals.put(spec.key(), portalPair);
            }
        }
    }

    /**
     * Discards every portal list that has expired at gameTime and records its key as expired.
     */
    static void discardExpiredScaledDomainBoundaryPortals(Map<DomainBoundaryFaceKey, List<Object>> livePortals,
                                                          Set<DomainBoundaryFaceKey> expiredPortalKeys, long gameTime) {
        livePortals.entrySet().removeIf(entry -> {
            if (!DomainPortals.isScaledDomainBoundaryPortalExpired(entry.getValue(), gameTime)) {
                return false;
            }
            expiredPortalKeys.add(entry.getKey());
            DomainPortals.discardPortals(entry.getValue());
            return true;
        });
    }

    /**
     * Takes either kind of pair: transport pairs of a scaled session or DomainPortals portal lists
     * of a DomainExpansionSession.
     */
    @SuppressWarnings("unchecked")
    static void clearScaledDomainBoundaryPortals(Map<DomainBoundaryFaceKey, ?> livePortals) {
        if (livePortals == null || livePortals.isEmpty()) {
            return;
        }
        // Any value that is not a transport pair is cast to a portal list. The map is emptied once
        // every pair is discarded.
        for (Object pair : livePortals.values()) {
            if (pair instanceof DomainPortalTransport.BoundaryPortalPair boundaryPortalPair) {
                boundaryPortalPair.discard();
            } else {
                DomainPortals.discardPortals((List<Object>) pair);
            }
        }
        livePortals.clear();
    }

    static Set<DomainBoundaryFaceKey> collectDesiredFaceKeys(
            ResourceKey<Level> dimension,
            UUID sessionId, Vec3 exteriorCenter, double exteriorBoundaryRadius,
            Set<BlockPos> domainBoundaryHoles) {
        // Without an explicit predicate, a cell counts as open exactly when domainBoundaryHoles
        // contains it. A null set passes a null predicate on.
        return collectDesiredFaceKeys(dimension, sessionId, exteriorCenter, exteriorBoundaryRadius,
                domainBoundaryHoles,
                domainBoundaryHoles == null ? null : domainBoundaryHoles::contains);
    }

    static Set<DomainBoundaryFaceKey> collectDesiredFaceKeys(
            ResourceKey<Level> dimension,
            UUID sessionId, Vec3 exteriorCenter, double exteriorBoundaryRadius,
            Set<BlockPos> domainBoundaryHoles, Predicate<BlockPos> openCellPredicate) {
        // Returns a new mutable set, which is empty when portals are disabled.
        if (!allowsScaledDomainBoundaryPortal(exteriorBoundaryRadius)) {
            return new HashSet<>();
        }
        return new HashSet<>(ScaledDomainBoundaryPortalLayout.collectPortalShapes(
                        dimension, sessionId, exteriorCenter, exteriorBoundaryRadius, domainBoundaryHoles,
                        openCellPredicate).stream()
                .map(ScaledDomainBoundaryPortalLayout.PortalShape::key)
                .toList());
    }

    static boolean isBoundaryPassageCandidate(Vec3 exteriorCenter, BlockPos pos, double exteriorBoundaryRadius) {
        return ScaledDomainBoundaryPortalLayout.isBoundaryPassageCandidate(exteriorCenter, pos, exteriorBoundaryRadius);
    }

    // 開いた境界セルから求めた portal 形状ごとに、外側の source 領域と内側の転送先中心を組み立てる。
    private static List<PortalFaceSpec> collectDesiredPortalFaces(ServerLevel exteriorLevel,
                                                                         ResourceKey<Level> dimension,
                                                                         UUID sessionId, DomainSpaceTransform transform,
                                                                         double exteriorBoundaryRadius,
                                                                         Set<BlockPos> domainBoundaryHoles) {
        // The predicate captures the exterior level and the hole set, so shape collection reads
        // live block states each time it tests a cell.
        Predicate<BlockPos> openCellPredicate = pos -> isOpenBoundaryPassageCell(exteriorLevel, domainBoundaryHoles,
                transform.exteriorCenter(), exteriorBoundaryRadius, pos);
        List<PortalFaceSpec> result = new ArrayList<>();
        for (ScaledDomainBoundaryPortalLayout.PortalShape shape : ScaledDomainBoundaryPortalLayout.collectPortalShapes(
                dimension, sessionId, transform.exteriorCenter(), exteriorBoundaryRadius, domainBoundaryHoles,
                openCellPredicate)) {
            DomainBoundaryFaceKey key = shape.key();
            AABB sourceArea = shape.sourceArea();
            // The destination is the transform's interior-boundary mapping of a point derived from
            // the source area.
            result.add(new PortalFaceSpec(key, key.face(), sourceArea, shape.cellAreas(),
                    transform.toInteriorBoundary(sourceArea.m_82399_())));
        }
        return result;
    }

    /**
     * A boundary passage candidate counts as open only if domainBoundaryHoles records it and it is
     * an open hole block in the level. Any other cell counts as open if it is an open hole block,
     * lies in a barrier block, or its block state's check returns false.
     */
    private static boolean isOpenBoundaryPassageCell(ServerLevel level, Set<BlockPos> domainBoundaryHoles,
                                                            Vec3 exteriorCenter, double radius, BlockPos pos) {
        return isBoundaryPassageCandidate(exteriorCenter, pos, radius)
                ? domainBoundaryHoles != null && domainBoundaryHoles.contains(pos)
                && DomainBarrierCleanup.isOpenBoundaryHoleBlock(level, pos)
                : DomainBarrierCleanup.isOpenBoundaryHoleBlock(level, pos)
                || DomainBarrierCleanup.isInBarrierBlock(level, pos) || !level.m_8055_(pos).m_60815_();
    }

    /**
     * Bundles what one spawn call needs: the face key and direction, the whole source box, the
     * per-cell boxes and the interior destination point.
     */
    record PortalFaceSpec(DomainBoundaryFaceKey key, Direction face, AABB sourceArea, List<AABB> sourceCells,
                                 Vec3 destinationCenter) {
    }
}
