/*
 * Keeps a static map of scaled-domain sessions keyed by owner UUID, plus a replaceable portal
 * transport that every entity move goes through. The server tick passes a copy of the sessions to
 * ScaledDomainLifecycle, then finishes pending discards, and in a finally block retries chunk
 * lease releases. After the transport moves an entity, onPortalTeleported finds the owner's live
 * session and onLifecycleMoved writes or clears the saved transform tag. For the owner, it also
 * resets domain state and radii to match the side the entity landed on. Player crossings and
 * barrier-create continuations choose a session by owner, or by dimension and position. Until
 * configureTransport is called, an always-unavailable transport makes ticks skip sessions and
 * moves return null.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.BarrierSettings;
import com.miravio.jja.jujutsu.barrier.curtain.CurtainViewerRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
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

/** Owns all scaled-domain sessions and the portal transport used to move entities between exterior and interior. */
public final class ScaledDomainCoordinator {
    /**
     * Persistent-data key under which an entity in the domain dimension carries its session's
     * saved transform; resolveExteriorTransferTransform reads it back.
     */
    private static final String DOMAIN_SPACE_KEY = "jja:domain_space";
    /**
     * Keyed by owner UUID, so each owner has at most one live session here. Lifecycle code removes
     * entries, which is why tick iterates a copy of the values.
     */
    static final Map<UUID, ScaledDomainSession> SESSIONS = new HashMap<>();

    /**
     * Volatile so a transport installed on one thread is seen by the tick thread. It is never
     * null, because configureTransport rejects null.
     */
    private static volatile DomainPortalTransport transport = new UnavailableTransport();

    private ScaledDomainCoordinator() {
    }

    /** Installs the transport adapter used for scaled-domain portals and entity lifecycle movement. */
    public static void configureTransport(DomainPortalTransport value) {
        // Rejecting null here means callers of transport() need no null check.
        transport = Objects.requireNonNull(value, "value");
    }

    static DomainPortalTransport transport() {
        return transport;
    }

    /** Whether the configured portal transport reports itself as loaded. */
    public static boolean isTransportLoaded() {
        return transport.isLoaded();
    }

    /**
     * Ignores null input and owners without an entry in SESSIONS, so entities of sessions already
     * removed for discard get no state update.
     */
    public static void onPortalTeleported(UUID ownerId, Entity entity) {
        if (ownerId == null || entity == null) return;
        ScaledDomainSession session = SESSIONS.get(ownerId);
        if (session == null) {
            return;
        }
        onLifecycleMoved(session, entity);
    }

    /** Updates the moved entity's domain-space data and, for the owner, its domain state and radii for the new dimension. */
    static void onLifecycleMoved(ScaledDomainSession session, Entity entity) {
        if (session == null || entity == null) return;
        // In the domain dimension the entity gets the transform tag, so a later exterior transfer
        // can map it back through resolveExteriorTransferTransform.
        if (entity.m_9236_().m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION) {
            entity.getPersistentData().m_128365_(DOMAIN_SPACE_KEY, session.transform.save());
            // Only the owner is switched to the interior center, pattern anchor and interior
            // radii; other moved entities just carry the tag.
            if (entity.m_20148_().equals(session.ownerId)) {
                DomainEntityRelocationRuntime.applyDomainState(entity, session.transform.interiorCenter(), session.interiorPatternAnchor());
                DomainExpansionRadiusRuntime.setRuntimeRadii(entity, session.interiorBaseRadius(), session.interiorRadius());
            }
            return;
        }
        // A landing in any dimension other than this session's exterior leaves the tag and the
        // state unchanged.
        if (entity.m_9236_().m_46472_() == session.exteriorDimension) {
            // With the tag gone, resolveExteriorTransferTransform returns its fallback for this
            // entity.
            entity.getPersistentData().m_128473_(DOMAIN_SPACE_KEY);
            if (entity.m_20148_().equals(session.ownerId)) {
                DomainEntityRelocationRuntime.applyDomainState(entity, session.transform.exteriorCenter(), session.exteriorPatternAnchor);
                DomainExpansionRadiusRuntime.setRuntimeRadii(entity, session.baseExteriorBoundaryRadius, session.exteriorBoundaryRadius);
            }
        }
    }

    static DomainSpaceTransform resolveExteriorTransferTransform(CompoundTag entityData, DomainSpaceTransform fallback) {
        // Type id 10 is the NBT compound type, so a missing or differently typed entry yields the
        // fallback instead of loading from the wrong tag.
        if (entityData != null && entityData.m_128425_(DOMAIN_SPACE_KEY, 10)) {
            return DomainSpaceTransform.load(entityData.m_128469_(DOMAIN_SPACE_KEY));
        }
        return fallback;
    }

    /**
     * Server heartbeat: ticks every session while the transport and domain
     * dimension are available, then finishes pending discards and retries
     * chunk lease releases.
    */
    public static void tick(@Nullable MinecraftServer server) {
        if (server == null) return;
        try {
            // Sessions are only ticked when the transport is available and the domain level
            // exists; otherwise they stay frozen, while pending discards still advance.
            if (transport().isAvailable() && server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION) != null) {
                // Iterates a copy because a session tick can discard the session and remove it
                // from SESSIONS.
                for (ScaledDomainSession session : new ArrayList<>(SESSIONS.values())) {
                    ScaledDomainLifecycle.tick(server, session);
                }
            }
            ScaledDomainLifecycle.tickPendingDiscards(server);
        } finally {
            // Lease retries run even when the transport is unavailable or a session tick fails.
            DomainChunkLease.retryPendingReleases();
        }
    }

    /** Whether scaled-domain boundary portals are enabled in the barrier settings. */
    public static boolean areScaledDomainBoundaryPortalsEnabled() {
        return BarrierSettings.scaledDomain();
    }

    /**
     * Lets a complete physical Gifted player cross a domain boundary: walking out
     * of an interior moves them to the exterior, crouching inside an exterior
     * boundary moves them into the interior.
     */
    public static void tickCompletePhysicalGiftedMovement(ServerPlayer player) {
        if (player == null || !CurtainViewerRules.isCompletePhysicalGifted(player)) return;

        if (player.m_9236_().m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION) {
            // Builds the earlier position from f_19854_, f_19855_ and f_19856_; a crossing is that
            // point inside the radius and the current position outside it.
            Vec3 previous = new Vec3(player.f_19854_, player.f_19855_, player.f_19856_);
            for (ScaledDomainSession session : SESSIONS.values()) {
                // Squared values avoid a square root. For example, interior radius 16 gives 256,
                // so squared distances moving from 250 to 260 count as walking out.
                double radiusSquared = session.interiorRadius() * session.interiorRadius();
                if (previous.m_82557_(session.transform.interiorCenter()) <= radiusSquared
                        && player.m_20182_().m_82557_(session.transform.interiorCenter()) > radiusSquared) {
                    // The break runs even when the exterior level is missing, so at most one
                    // session handles the player per call.
                    ServerLevel exterior = player.m_20194_().m_129880_(session.exteriorDimension);
                    if (exterior != null) {
                        Vec3 exit = session.transform.toExterior(player.m_20182_());
                        // A null result, as from the unavailable transport, means nothing moved,
                        // so no session state is updated.
                        Entity moved = transport.moveForLifecycle(player, exterior, exit);
                        if (moved != null) onPortalTeleported(session.ownerId, moved);
                    }
                    break;
                }
            }
            return;
        }

        // Outside the domain dimension nothing happens unless m_6144_() is true. Then the first
        // session in the player's dimension whose exterior radius contains the player is used.
        if (!player.m_6144_()) return;
        for (ScaledDomainSession session : SESSIONS.values()) {
            if (player.m_9236_().m_46472_() != session.exteriorDimension) continue;
            // The test is inclusive, so a player exactly on the exterior boundary still enters.
            if (player.m_20182_().m_82557_(session.transform.exteriorCenter())
                    <= session.exteriorBoundaryRadius * session.exteriorBoundaryRadius) {
                ServerLevel interior = player.m_20194_().m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
                if (interior != null) {
                    // toInterior maps the current exterior position, so the player arrives at the
                    // matching interior point rather than at the center.
                    Vec3 entry = session.transform.toInterior(player.m_20182_());
                    Entity moved = transport.moveForLifecycle(player, interior, entry);
                    if (moved != null) onPortalTeleported(session.ownerId, moved);
                }
                break;
            }
        }
    }

    /** Redirects the continuation into the domain dimension when the owner has a session in this exterior dimension. */
    public static JjcDomainInteriorContinuationContract continueClosedInteriorDomainExpansionAfterBarrierCreate(
            LevelAccessor world,
            Entity entity) {
        // The unchanged contract is returned unless the entity is a living owner on a server level
        // with a session whose exterior dimension is this level.
        JjcDomainInteriorContinuationContract original = new JjcDomainInteriorContinuationContract(world, entity);
        if (!(world instanceof ServerLevel exteriorLevel) || !(entity instanceof LivingEntity owner)) {
            return original;
        }

        ScaledDomainSession session = SESSIONS.get(owner.m_20148_());
        if (session == null || exteriorLevel.m_46472_() != session.exteriorDimension) {
            return original;
        }

        ServerLevel domainLevel = exteriorLevel.m_7654_().m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
        // Falls back to the original world instead of continuing in a domain level that is not
        // loaded.
        if (domainLevel == null) {
            return original;
        }

        // Same owner, but the continuation now runs in the domain level.
        return new JjcDomainInteriorContinuationContract(domainLevel, owner);
    }

    /** Default until a real transport is configured; reports nothing as available. */
    private static final class UnavailableTransport implements DomainPortalTransport {
        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public boolean isAvailable() {
            return false;
        }

        /**
         * Every factory method here returns null, as does moveForLifecycle, so the coordinator's
         * crossing paths never call onPortalTeleported while this transport is installed.
         */
        @Override
        public LoaderTicket createChunkLoader(ResourceKey<Level> dimension, int x, int z, int r) {
            return null;
        }

        @Override
        public Entity moveForLifecycle(Entity entity, ServerLevel level, Vec3 position) {
            return null;
        }

        @Override
        public BoundaryPortalPair spawnDomainHolePortalPair(
                UUID ownerId,
                ServerLevel source,
                ServerLevel target,
                Direction facing,
                AABB sourceArea,
                List<AABB> sourceCells,
                Vec3 destination) {
            return null;
        }

        @Override
        public SweepPortalCluster spawnDomainSweepPortalCluster(
                ServerLevel source,
                ServerLevel target,
                DomainSweepPortalSpec spec) {
            return null;
        }
    }
}
