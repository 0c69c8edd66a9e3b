/*
 * Lets closed domains, whose interiors sit in the separate domain dimension, clash with
 * barrierless (open) domains in the exterior level they project onto. Clash search is widened by
 * adding owners from the other dimension to a candidate list, and cross-dimension distance is
 * collapsed to 0 or infinity by an overlap test. Each tick, open owners add to a closed owner's
 * persistent "totalDamage". All of these read the shared ScaledDomainCoordinator.SESSIONS map
 * keyed by owner UUID. Server shutdown discards every session and clears that map.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class DomainPortalClashCoordinator {
    private static final Logger LOGGER = LogUtils.getLogger();

    private DomainPortalClashCoordinator() {
    }

    /**
     * Tears down scaled domain state in a fixed order: discard each session, close pending
     * discards, retry chunk lease releases, close pending discards again, then clear the map and
     * shut the arena pool. Each discard failure is logged rather than rethrown, so one broken
     * session does not stop cleanup of the rest.
     */
    public static void onServerStopping(MinecraftServer server) {
        // Iterates a copy, so the loop is not disturbed if a discard changes SESSIONS.
        for (ScaledDomainSession session : new ArrayList<>(ScaledDomainCoordinator.SESSIONS.values())) {
            try {
                ScaledDomainLifecycle.discard(server, session);
            } catch (RuntimeException exception) {
                LOGGER.error("Failed to close a scaled domain during server shutdown", exception);
            }
        }
        try {
            ScaledDomainLifecycle.closePendingDiscardsOnServerStopping(server);
        } catch (RuntimeException exception) {
            LOGGER.error("Failed to clean pending scaled domain resources", exception);
        }
        DomainChunkLease.retryPendingReleases();
        try {
            // Runs a second time after the lease retry, so resources that only became closable
            // once their leases were released are also handled.
            ScaledDomainLifecycle.closePendingDiscardsOnServerStopping(server);
        } catch (RuntimeException exception) {
            LOGGER.error("Failed to retry pending scaled domain resources", exception);
        }
        // Clears even sessions whose discard threw, so none survive the shutdown.
        ScaledDomainCoordinator.SESSIONS.clear();
        DomainArenaPool.shutdown();
    }

    /**
     * Does nothing for a null entity, an entity with no server, or one that owns no session under
     * its UUID. Otherwise it starts the managed release of that entity's session.
     */
    public static void beginProjectedDomainRelease(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        MinecraftServer server = entity.m_20194_();
        if (server == null) {
            return;
        }
        ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(entity.m_20148_());
        if (session != null) {
            ScaledDomainLifecycle.beginManagedRelease(server, session);
        }
    }

    /**
     * Widens a clash search across dimensions. If any precondition fails, or the domain level is
     * missing, the caller's list itself is returned. Otherwise a new list is returned and the
     * input is left unmodified. A closed owner inside the domain dimension gains overlapping open
     * owners from its exterior level. An open owner outside it gains closed owners whose
     * projection overlaps it.
     */
    public static <T extends Entity> List<T> appendMappedClashCandidates(LevelAccessor world, Class<T> entityClass,
            AABB bounds, Predicate<? super T> predicate, List<T> candidates, Entity owner) {
        if (!(world instanceof ServerLevel sourceLevel) || !(owner instanceof LivingEntity livingOwner)
                || !DomainOverlapSureHitService.isActiveDomainOwner(livingOwner)
                || !ScaledDomainCoordinator.transport().isAvailable()) {
            return candidates;
        }
        MinecraftServer server = sourceLevel.m_7654_();
        ServerLevel domainLevel = server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
        if (domainLevel == null) {
            return candidates;
        }
        List<T> result = new ArrayList<>(candidates);
        // A closed owner standing in the domain dimension returns here and never reaches the
        // barrierless branch below.
        if (sourceLevel.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION
                && DomainExpansionRadiusRuntime.isClosedDomainActive(livingOwner)) {
            appendExteriorOpenClashCandidates(server, livingOwner, entityClass, predicate, result);
            return result;
        }
        if (sourceLevel.m_46472_() != ScaledDomainContext.DOMAIN_DIMENSION
                && DomainEntityRelocationRuntime.isBarrierlessEffect(livingOwner)) {
            appendInteriorClosedClashCandidates(server, sourceLevel, livingOwner, entityClass, predicate, result);
        }
        return result;
    }

    /**
     * Returns NaN when the pair is not a mapped cross-dimension clash. Otherwise it returns 0.0 if
     * the domains overlap and +infinity if not, so any range comparison passes or fails outright.
     * For example, a closed owner in the domain dimension whose session projects onto the target's
     * dimension, with an active barrierless target, yields 0.0 when the two spheres intersect.
     */
    public static double resolveMappedClashDistanceSquared(@Nullable Entity owner, @Nullable Entity target) {
        if (!(owner instanceof LivingEntity livingOwner) || !(target instanceof LivingEntity livingTarget)
                || owner.m_20194_() == null || !ScaledDomainCoordinator.transport().isAvailable()) {
            return Double.NaN;
        }
        if (owner.m_9236_().m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION
                && target.m_9236_().m_46472_() != ScaledDomainContext.DOMAIN_DIMENSION) {
            // The session is always looked up by the entity standing in the domain dimension, the
            // closed side.
            ScaledDomainSession ownerSession = ScaledDomainCoordinator.SESSIONS.get(owner.m_20148_());
            if (isProjectedClosedSession(ownerSession)
                    && target.m_9236_().m_46472_() == ownerSession.exteriorDimension
                    && DomainEntityRelocationRuntime.isBarrierlessEffect(livingTarget)
                    && DomainOverlapSureHitService.isActiveDomainOwner(livingTarget)) {
                return domainsOverlap(livingTarget, ownerSession) ? 0.0D : Double.POSITIVE_INFINITY;
            }
        }
        // Mirror case: the open owner is outside and the closed owner is inside the domain
        // dimension.
        if (owner.m_9236_().m_46472_() != ScaledDomainContext.DOMAIN_DIMENSION
                && target.m_9236_().m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION) {
            ScaledDomainSession targetSession = ScaledDomainCoordinator.SESSIONS.get(target.m_20148_());
            if (isProjectedClosedSession(targetSession)
                    && owner.m_9236_().m_46472_() == targetSession.exteriorDimension
                    && DomainEntityRelocationRuntime.isBarrierlessEffect(livingOwner)
                    && DomainOverlapSureHitService.isActiveDomainOwner(livingOwner)) {
                return domainsOverlap(livingOwner, targetSession) ? 0.0D : Double.POSITIVE_INFINITY;
            }
        }
        return Double.NaN;
    }

    /**
     * Only active barrierless owners that may erode barriers take part. The branch is chosen by
     * whether the open owner stands inside the domain dimension or in an exterior level.
     */
    public static void tickOpenClosedClashErosion(@Nullable Entity owner) {
        if (!(owner instanceof LivingEntity openOwner)
                || !DomainEntityRelocationRuntime.isBarrierlessEffect(openOwner)
                || !DomainOverlapSureHitService.isActiveDomainOwner(openOwner)
                || !canErodeClosedBarrier(openOwner)) {
            return;
        }
        if (!(owner.m_9236_() instanceof ServerLevel sourceLevel)) {
            return;
        }
        if (sourceLevel.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION) {
            tickInteriorOpenClosedClashErosion(sourceLevel, openOwner);
        } else {
            tickExteriorOpenClosedClashErosion(sourceLevel, openOwner);
        }
    }

    /**
     * Scans every entity the session's exterior level yields. It keeps active barrierless owners
     * whose mapped sphere overlaps the session's exterior boundary.
     */
    static <T extends Entity> void appendExteriorOpenClashCandidates(MinecraftServer server, LivingEntity closedOwner,
            Class<T> entityClass, Predicate<? super T> predicate, List<T> result) {
        ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(closedOwner.m_20148_());
        if (!isProjectedClosedSession(session)) {
            return;
        }
        ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
        if (exteriorLevel == null) {
            return;
        }
        for (Entity candidate : exteriorLevel.m_8583_()) {
            if (candidate instanceof LivingEntity openOwner
                    && DomainEntityRelocationRuntime.isBarrierlessEffect(openOwner)
                    && DomainOverlapSureHitService.isActiveDomainOwner(openOwner)
                    && domainsOverlap(openOwner, session)) {
                appendIfAbsent(result, entityClass, predicate, openOwner);
            }
        }
    }

    /**
     * Matches sessions that project onto the open owner's own level and overlap it. The closed
     * owner is then resolved in the domain level by ownerId and must still have its closed domain
     * active.
     */
    static <T extends Entity> void appendInteriorClosedClashCandidates(MinecraftServer server,
            ServerLevel exteriorLevel, LivingEntity openOwner, Class<T> entityClass, Predicate<? super T> predicate,
            List<T> result) {
        ServerLevel domainLevel = server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
        if (domainLevel == null) {
            return;
        }
        for (ScaledDomainSession session : ScaledDomainCoordinator.SESSIONS.values()) {
            if (!isProjectedClosedSession(session) || session.exteriorDimension != exteriorLevel.m_46472_()
                    || !domainsOverlap(openOwner, session)) {
                continue;
            }
            LivingEntity closedOwner = ScaledDomainWorldOperations.findLivingEntity(domainLevel, session.ownerId);
            if (closedOwner != null && DomainExpansionRadiusRuntime.isClosedDomainActive(closedOwner)) {
                appendIfAbsent(result, entityClass, predicate, closedOwner);
            }
        }
    }

    /**
     * Drops candidates of the wrong class or rejected by the predicate; a null predicate accepts
     * all. Duplicates are skipped by identity or equal UUID. The duplicate check is a linear scan
     * of the result list.
     */
    static <T extends Entity> void appendIfAbsent(List<T> result, Class<T> entityClass, Predicate<? super T> predicate,
            Entity candidate) {
        if (!entityClass.isInstance(candidate)) {
            return;
        }
        T typedCandidate = entityClass.cast(candidate);
        if (predicate != null && !predicate.test(typedCandidate)) {
            return;
        }
        UUID candidateId = candidate.m_20148_();
        for (T existing : result) {
            if (existing == candidate || Objects.equals(existing.m_20148_(), candidateId)) {
                return;
            }
        }
        result.add(typedCandidate);
    }

    /**
     * Runs two passes. The first covers closed domains living directly in this level, using their
     * own exterior radius. Owners with a projected session are skipped there, so the second pass
     * is the only one that erodes them. That pass uses the session's stored exterior boundary
     * radius instead.
     */
    static void tickExteriorOpenClosedClashErosion(ServerLevel exteriorLevel, LivingEntity openOwner) {
        for (Entity candidate : exteriorLevel.m_8583_()) {
            if (!(candidate instanceof LivingEntity closedOwner) || closedOwner == openOwner
                    || !DomainExpansionRadiusRuntime.isClosedDomainActive(closedOwner)
                    || isProjectedClosedSession(ScaledDomainCoordinator.SESSIONS.get(closedOwner.m_20148_()))) {
                continue;
            }
            double closedRadius = resolveClosedCurrentRadius(closedOwner);
            if (domainsOverlap(openOwner, closedOwner, closedRadius)) {
                applyOpenClosedClashErosion(openOwner, closedOwner, closedRadius);
            }
        }
        MinecraftServer server = exteriorLevel.m_7654_();
        ServerLevel domainLevel = server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
        if (domainLevel == null) {
            return;
        }
        for (ScaledDomainSession session : ScaledDomainCoordinator.SESSIONS.values()) {
            if (!isProjectedClosedSession(session) || session.exteriorDimension != exteriorLevel.m_46472_()
                    || !domainsOverlap(openOwner, session)) {
                continue;
            }
            LivingEntity closedOwner = ScaledDomainWorldOperations.findLivingEntity(domainLevel, session.ownerId);
            if (closedOwner == null || !DomainExpansionRadiusRuntime.isClosedDomainActive(closedOwner)) {
                continue;
            }
            applyOpenClosedClashErosion(openOwner, closedOwner, session.exteriorBoundaryRadius);
        }
    }

    /**
     * Here the open owner is inside the domain dimension, so sessions are not filtered by exterior
     * dimension. The open owner is excluded as its own target.
     */
    static void tickInteriorOpenClosedClashErosion(ServerLevel domainLevel, LivingEntity openOwner) {
        for (ScaledDomainSession session : ScaledDomainCoordinator.SESSIONS.values()) {
            if (!isProjectedClosedSession(session) || !domainsOverlap(openOwner, session)) {
                continue;
            }
            LivingEntity closedOwner = ScaledDomainWorldOperations.findLivingEntity(domainLevel, session.ownerId);
            if (closedOwner == null || closedOwner == openOwner
                    || !DomainExpansionRadiusRuntime.isClosedDomainActive(closedOwner)) {
                continue;
            }
            applyOpenClosedClashErosion(openOwner, closedOwner, session.exteriorBoundaryRadius);
        }
    }

    /**
     * Players need a SURE_KILL imbue assignment; every non-player living entity may erode.
     */
    static boolean canErodeClosedBarrier(LivingEntity openOwner) {
        if (openOwner instanceof ServerPlayer player) {
            return DomainImbueAssignmentQuery.find(player, DomainImbueMode.SURE_KILL) != null;
        }
        return true;
    }

    /**
     * Damage comes from both owners' base clash strengths, the closed radius and a stat of the
     * closed owner. Non-finite or non-positive results are ignored. Otherwise the value is added
     * to the stored total, so repeated ticks accumulate.
     */
    static void applyOpenClosedClashErosion(LivingEntity openOwner, LivingEntity closedOwner, double closedCurrentRadius) {
        double totalDamage = DomainClashStrengthService.computeOpenClosedErosionTotalDamage(
                DomainClashStrengthService.resolveBaseClashStrength(openOwner),
                DomainClashStrengthService.resolveBaseClashStrength(closedOwner), closedCurrentRadius, closedOwner.m_21233_());
        if (!Double.isFinite(totalDamage) || totalDamage <= 0.0D) {
            return;
        }
        CompoundTag data = closedOwner.getPersistentData();
        data.m_128347_("totalDamage", data.m_128459_("totalDamage") + totalDamage);
    }

    /**
     * The open owner's center is first mapped into the closed session's exterior frame, then
     * compared with the session's exterior center and boundary radius.
     */
    static boolean domainsOverlap(LivingEntity openOwner, ScaledDomainSession closedSession) {
        Vec3 openCenter = DomainBarrierProjectionRuntime.resolveBarrierlessDomainExteriorCenter(openOwner, closedSession);
        double openRadius = resolveOpenInfluenceRadius(openOwner);
        return DomainOverlapSureHitService.domainsOverlap(openCenter, openRadius,
                closedSession.transform.exteriorCenter(), closedSession.exteriorBoundaryRadius);
    }

    /**
     * Same-level test: both centers are taken directly, with no mapping.
     */
    static boolean domainsOverlap(LivingEntity openOwner, LivingEntity closedOwner, double closedRadius) {
        return DomainOverlapSureHitService.domainsOverlap(JjcDomainState.center(openOwner),
                resolveOpenInfluenceRadius(openOwner), JjcDomainState.center(closedOwner), closedRadius);
    }

    static double resolveOpenInfluenceRadius(LivingEntity openOwner) {
        return DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(true,
                DomainExpansionRadiusRuntime.resolveCurrentRadius(openOwner, DomainExpansionConfiguredRadiusSync.getConfiguredRadius()));
    }

    /**
     * Converts the closed owner's current radius, which defaults to the configured radius, into
     * its exterior boundary radius.
     */
    static double resolveClosedCurrentRadius(LivingEntity closedOwner) {
        double currentRadius = DomainExpansionRadiusRuntime.resolveCurrentRadius(closedOwner,
                DomainExpansionConfiguredRadiusSync.getConfiguredRadius());
        return DomainBarrierProjectionRuntime.resolveExteriorBoundaryRadius(closedOwner, currentRadius);
    }

    /**
     * A session counts as projected-closed only when it is present, active and not flagged
     * barrierless.
     */
    static boolean isProjectedClosedSession(@Nullable ScaledDomainSession session) {
        return session != null && session.isActive() && !session.barrierlessDomainDomain;
    }

    public static ScaledDomainContext.BarrierlessDomainVisualState resolveBarrierlessDomainVisualState(Entity owner, Vec3 center, double radius) {
        return new ScaledDomainContext.BarrierlessDomainVisualState(owner.m_9236_().m_46472_(), center, radius);
    }

    /**
     * Lists the owner's own dimension first. When the owner is in the domain dimension, it also
     * lists the exterior dimension of the session whose interior contains it. The linked set keeps
     * that order and drops a repeat.
     */
    public static Set<ResourceKey<Level>> resolveBarrierlessDomainVisualClearDimensions(Entity owner) {
        Set<ResourceKey<Level>> dimensions = new LinkedHashSet<>();
        dimensions.add(owner.m_9236_().m_46472_());
        if (owner.m_9236_().m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION) {
            ScaledDomainSession containingSession = ScaledDomainWorldOperations.findContainingInteriorSession(owner);
            if (containingSession != null) {
                dimensions.add(containingSession.exteriorDimension);
            }
        }
        return dimensions;
    }
}
