/*
 * Ties scene entities, domain-active effects and continuations to the scaled domain session of the
 * entity that owns them, looking sessions up in ScaledDomainCoordinator.SESSIONS by entity UUID.
 * Continuation lookups come in two forms, one returning only active sessions and one returning any
 * session, and DomainSceneContinuation uses that difference to tell a pass-through case from a
 * suppressed one. A domain-active effect is either run in the domain level at the session's
 * interior centre, with the owner projected in from an exterior level, or kept in the domain level
 * at the owner's domain centre. When no target is found, requiresDomainActiveExecutionRedirect
 * decides whether the effect runs in place or not at all.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class DomainSceneProjectionRuntime {
    private DomainSceneProjectionRuntime() {
    }

    public static boolean hasDomainVisualOwner(LevelAccessor world, @Nullable Entity sceneEntity) {
        // True only when an owner is found; the owner UUID comes from the scene entity's own
        // relations.
        return resolveDomainVisualOwner(world, sceneEntity, JjcEntityRelations.ownerUuid(sceneEntity)) instanceof LivingEntity;
    }

    @Nullable
    public static Entity resolveDomainVisualOwner(LevelAccessor world, @Nullable Entity sceneEntity,
                                                  @Nullable String ownerUuid) {
        // Before any lookup, both the scene entity and the caller's world must be in the domain
        // dimension, and the entity must be a domain visual.
        if (sceneEntity == null || !(sceneEntity.m_9236_() instanceof ServerLevel domainLevel)
                || domainLevel.m_46472_() != ScaledDomainContext.DOMAIN_DIMENSION
                || !(world instanceof ServerLevel worldLevel)
                || worldLevel.m_46472_() != ScaledDomainContext.DOMAIN_DIMENSION
                || !DomainEntityRelocationRuntime.isDomainVisualEntity(sceneEntity)) {
            return null;
        }
        // A null parse result ends the search.
        UUID parsed = DomainEntityRelocationRuntime.parseUuid(ownerUuid);
        if (parsed == null) {
            return null;
        }
        ScaledDomainSession session = ScaledDomainWorldOperations
                .findContainingDomainVisualInteriorSession(sceneEntity);
        // The session containing the visual must belong to that same owner, so a visual cannot
        // resolve to the owner of a different domain.
        if (session == null || !Objects.equals(session.ownerId, parsed)) {
            return null;
        }
        // The owner is searched in the domain level first, then in the session's exterior level,
        // which may not be loaded and then yields null.
        LivingEntity owner = ScaledDomainWorldOperations.findLivingEntity(domainLevel, parsed);
        if (owner != null) {
            return owner;
        }
        ServerLevel exterior = domainLevel.m_7654_().m_129880_(session.exteriorDimension);
        return exterior == null ? null : ScaledDomainWorldOperations.findLivingEntity(exterior, parsed);
    }

    @Nullable
    static ScaledDomainContext.SceneSpace resolveContinuationSceneSpace(@Nullable JjcDomainInteriorContinuationContract continuation) {
        // Only an active session yields a scene space; the continuation's world supplies the
        // server used to find the domain level.
        ScaledDomainSession session = resolveSceneContinuationSession(continuation);
        if (session == null || continuation == null
                || !(continuation.world() instanceof ServerLevel continuationLevel)) {
            return null;
        }
        ServerLevel domainLevel = continuationLevel.m_7654_().m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
        // Returns null if the domain dimension has no loaded level; otherwise pairs that level
        // with the session's exterior dimension and transform.
        return domainLevel == null ? null
                : new ScaledDomainContext.SceneSpace(
                domainLevel,
                session.exteriorDimension,
                session.transform
        );
    }

    @Nullable
    static ScaledDomainSession resolveSceneContinuationSession(@Nullable JjcDomainInteriorContinuationContract continuation) {
        if (continuation == null || continuation.entity() == null) {
            return null;
        }
        // Sessions are keyed by the continuation entity's UUID, and an ended session counts as
        // none.
        ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(continuation.entity().m_20148_());
        return session != null && session.isActive() ? session : null;
    }

    /**
     * Callers treat a session found here but not by the active-only lookup as a reason to suppress
     * output rather than pass it through.
     */
    @Nullable
    static ScaledDomainSession resolveAnySceneContinuationSession(@Nullable JjcDomainInteriorContinuationContract continuation) {
        // Return session if entity exists, regardless of activity
        return continuation == null || continuation.entity() == null
                ? null
                : ScaledDomainCoordinator.SESSIONS.get(continuation.entity().m_20148_());
    }

    @Nullable
    static ServerLevel sessionInteriorLevel(ServerLevel fallbackLevel, ScaledDomainSession session) {
        // The result depends only on the fallback level's server; it is the domain dimension's
        // level or null.
        ServerLevel domainLevel = fallbackLevel.m_7654_().m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
        return domainLevel;
    }

    public static void runDomainActiveInExecutionWorld(LevelAccessor world, double x, double y, double z,
                                                       Entity entity,
                                                       ScaledDomainContext.DomainActiveInvoker invoker) {
        // With a target the invoker runs there. Without one it runs in the given world only when
        // no redirect is required, so a required redirect that cannot be resolved skips the
        // effect.
        ScaledDomainContext.DomainActiveExecutionTarget target = resolveDomainActiveExecutionTarget(world, entity);
        if (target == null) {
            if (!requiresDomainActiveExecutionRedirect(world, entity)) {
                invoker.run(world, x, y, z, entity);
            }
            return;
        }
        // Coordinates come from the target's centre, and the entity passed is the target owner,
        // which may be the owner returned by projection rather than the given entity.
        invoker.run(target.level(), target.center().f_82479_, target.center().f_82480_, target.center().f_82481_,
                target.owner());
    }

    @Nullable
    static ScaledDomainContext.DomainActiveExecutionTarget resolveDomainActiveExecutionTarget(
            LevelAccessor world,
            Entity entity
    ) {
        // There is no target without a server level, a living owner, a loaded domain level and an
        // available transport.
        if (!(world instanceof ServerLevel sourceLevel) || !(entity instanceof LivingEntity owner)) {
            return null;
        }
        MinecraftServer server = sourceLevel.m_7654_();
        ServerLevel domainLevel = server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
        if (domainLevel == null || !ScaledDomainCoordinator.transport().isAvailable()) {
            return null;
        }

        ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(owner.m_20148_());
        // From outside the domain dimension, any session, active or not, is enough to try
        // projecting the owner inward.
        if (sourceLevel.m_46472_() != ScaledDomainContext.DOMAIN_DIMENSION) {
            if (session == null) {
                return null;
            }
            LivingEntity projectedOwner = ScaledDomainLifecycle.projectClosedInteriorSession(
                    sourceLevel,
                    domainLevel,
                    owner,
                    session
            );
            // A failed projection yields no target; a successful one runs at the session's
            // interior centre.
            return projectedOwner == null
                    ? null
                    : ScaledDomainContext.DomainActiveExecutionTarget.direct(
                    domainLevel,
                    session.transform.interiorCenter(),
                    projectedOwner
            );
        }

        // Inside the domain dimension the run stays in place, centred by resolveDomainCenter from
        // the owner's position, for a barrierless effect or an active session.
        if (DomainEntityRelocationRuntime.isBarrierlessEffect(owner)) {
            return ScaledDomainContext.DomainActiveExecutionTarget.direct(
                    sourceLevel,
                    DomainEntityRelocationRuntime.resolveDomainCenter(owner, owner.m_20182_()),
                    owner
            );
        }
        if (session != null && session.isActive()) {
            return ScaledDomainContext.DomainActiveExecutionTarget.direct(
                    sourceLevel,
                    DomainEntityRelocationRuntime.resolveDomainCenter(owner, owner.m_20182_()),
                    owner
            );
        }
        return null;
    }

    static boolean requiresDomainActiveExecutionRedirect(LevelAccessor world, Entity entity) {
        if (!(world instanceof ServerLevel sourceLevel) || !(entity instanceof LivingEntity owner)) {
            return false;
        }
        ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(owner.m_20148_());
        // A redirect is required when a session exists and either the world is already the domain
        // dimension or the owner's domain state asks for the interior.
        return session != null && (sourceLevel.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION
                || DomainExecutionWorldResolver.shouldUseInterior(DomainStateView.of(owner)));
    }
}
