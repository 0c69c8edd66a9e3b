/*
 * Tears down domain expansion sessions held in DomainPortalExecutionContext.SESSIONS and moves
 * entities out of the shared domain dimension. releaseManagedDomainSession either discards a
 * session directly or, for projected sessions, takes one of two paths. If another closed domain
 * still holds the interior, only this session's exterior shell goes. Otherwise the whole interior
 * slot is released: entities return through one chosen session, and every session at that center
 * is flagged releasing. tickReleasingSession later discards a releasing session once no barrier
 * entity is left near either center. Sessions count as sharing an interior when their interior
 * centers match, and discardSession frees interior resources only for the last session at a
 * center.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class DomainSessionCleanupRuntime {
    private DomainSessionCleanupRuntime() {
    }

    static void releaseManagedDomainSession(MinecraftServer server, DomainExpansionSession session) {
        // Returns at once for a session already flagged releasing, so its barriers and entities
        // are not released a second time.
        if (session.releasing) return;

        // Projected sessions need their entities and owner moved back, so they take the longer
        // path; any other session is dropped directly with both barrier breaks requested.
        if (session.projected) {
            releaseProjectedSession(server, session);
            return;
        }

        discardSession(server, session, true, true);
    }

    static void releaseProjectedSession(MinecraftServer server, DomainExpansionSession session) {
        ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
        ServerLevel domainLevel = server.m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION);
        // Without both levels no entities can be moved, so the session is dropped outright;
        // discardSession itself skips whichever level is missing.
        if (exteriorLevel == null || domainLevel == null) {
            discardSession(server, session, true, true);
            return;
        }
        // This check comes after the level check, so a releasing session whose levels have
        // vanished is still discarded above.
        if (session.releasing) return;

        LivingEntity interiorOwner = DomainPortalRuntime.findLivingEntity(domainLevel, session.ownerId);
        // Refreshes the session's exterior-side fields from its owner, but only if the owner is
        // still found in the domain level.
        if (interiorOwner != null) session.updateExteriorStateFromInterior(interiorOwner);
        // While another projected session at this center still has a closed domain active, the
        // interior must stay up: only this session's exterior shell and its own visuals go. The
        // entry is removed from the map without discardSession, leaving the interior barrier, slot
        // blocks and runtime to the remaining session.
        if (hasOtherClosedProjectedSessionInInterior(domainLevel, session)) {
            releaseExteriorSessionShell(exteriorLevel, session);
            DomainPortalRuntime.discardInteriorDomainVisualEntitiesForOwner(domainLevel, session);
            DomainPortalExecutionContext.SESSIONS.remove(session.ownerId);
            return;
        }
        releaseInteriorSlot(server, domainLevel, session);
    }

    /**
     * Releases an interior slot shared by every projected session at this session's center.
     * Entities are restored through one target session; then each session's exterior shell is
     * broken and its owner's domain state is reset to that session's exterior values.
     */
    static void releaseInteriorSlot(MinecraftServer server, ServerLevel domainLevel, DomainExpansionSession session) {
        List<DomainExpansionSession> interiorSessions = collectProjectedSessionsInInterior(session);
        // Example: sessions with sequenceIds 3 and 5 share the interior. If only the owner of 3 is
        // still an active domain owner, 3 is the target; if neither owner is, 5 is.
        DomainExpansionSession restoreTargetSession = resolveInteriorReleaseTargetSession(domainLevel, interiorSessions, session);
        ServerLevel restoreExteriorLevel = server.m_129880_(restoreTargetSession.exteriorDimension);
        // With the target's exterior level missing, no entities are moved back, but the
        // per-session shells and the interior barrier below are still handled.
        if (restoreExteriorLevel != null) {
            LivingEntity restoreTargetOwner = DomainPortalRuntime.findLivingEntity(domainLevel, restoreTargetSession.ownerId);
            if (restoreTargetOwner != null) restoreTargetSession.updateExteriorStateFromInterior(restoreTargetOwner);
            DomainSessionEntityPlacementService.restoreInteriorSlotEntities(restoreExteriorLevel, domainLevel, restoreTargetSession);
            DomainPortalRuntime.discardInteriorDomainVisualEntities(domainLevel, restoreTargetSession);
        }

        for (DomainExpansionSession interiorSession : interiorSessions) {
            ServerLevel sessionExteriorLevel = server.m_129880_(interiorSession.exteriorDimension);
            // Sessions whose exterior level is missing are skipped entirely and are not flagged
            // releasing.
            if (sessionExteriorLevel == null) continue;

            releaseExteriorSessionShell(sessionExteriorLevel, interiorSession);
            // The owner is looked up in the exterior level, so only an owner already there, such
            // as one moved out by the restore step above, gets its state reset.
            Entity restoredOwner = DomainPortalRuntime.findEntity(sessionExteriorLevel, interiorSession.ownerId);
            if (restoredOwner != null) {
                DomainEntityRelocationRuntime.applyDomainState(restoredOwner, interiorSession.exteriorCenter, interiorSession.exteriorPatternAnchor);
                DomainExpansionRadiusRuntime.setRuntimeRadii(restoredOwner, interiorSession.baseExteriorBoundaryRadius, interiorSession.exteriorBoundaryRadius);
            }
            // The session stays in SESSIONS; the flag makes later release calls on it return
            // early.
            interiorSession.releasing = true;
        }
        // The interior barrier is marked once, using the target session's center and radius, which
        // the sessions here share by center.
        DomainPortalRuntime.markBarrierForBreak(domainLevel, restoreTargetSession.interiorCenter, restoreTargetSession.interiorRadius);
    }

    /**
     * Removes one session's exterior footprint: its mirrored visuals, its scaled boundary portals
     * and its exterior barrier. Nothing in the domain level is touched.
     */
    static void releaseExteriorSessionShell(ServerLevel exteriorLevel, DomainExpansionSession session) {
        DomainPortalRuntime.discardExteriorSceneVisualMirrors(exteriorLevel, session);
        ScaledDomainBoundaryPortalSyncService.clearScaledDomainBoundaryPortals(session.scaledDomainBoundaryPortals);
        DomainPortalRuntime.markBarrierForBreak(exteriorLevel, session.exteriorCenter, session.exteriorBoundaryRadius);
    }

    /**
     * Returns true only when a true "Break" value is being set on an entity in the domain
     * dimension whose own session is projected, not releasing, and shares its interior with
     * another closed projected domain. This matches the case where releaseProjectedSession keeps
     * the interior standing. Null world, entity or key, or any other combination, gives false.
     */
    public static boolean shouldSuppressSharedInteriorBarrierBreak(@Nullable LevelAccessor world, @Nullable Entity entity, @Nullable String key, boolean value) {
        if (!value || !"Break".equals(key) || !(world instanceof ServerLevel domainLevel)
                || domainLevel.m_46472_() != DomainPortalExecutionContext.DOMAIN_DIMENSION || entity == null) {
            return false;
        }
        // Sessions are stored under their owner id, so this finds a session only when the entity
        // is itself an owner.
        DomainExpansionSession session = DomainPortalExecutionContext.SESSIONS.get(entity.m_20148_());
        return session != null
                && session.projected
                && !session.releasing
                && hasOtherClosedProjectedSessionInInterior(domainLevel, session);
    }

    /**
     * A candidate counts only if it is projected, at the same center and a different object, and
     * its owner is found in the domain level with a closed domain active.
     */
    static boolean hasOtherClosedProjectedSessionInInterior(ServerLevel domainLevel, DomainExpansionSession session) {
        for (DomainExpansionSession candidate : DomainPortalExecutionContext.SESSIONS.values()) {
            if (candidate == session || !candidate.projected || !isSameInterior(candidate, session)) {
                continue;
            }
            LivingEntity owner = DomainPortalRuntime.findLivingEntity(domainLevel, candidate.ownerId);
            if (owner != null && DomainExpansionRadiusService.isClosedDomainActive(owner)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The given session is always included, even when it is not projected or no longer in the map.
     * The contains check avoids adding it twice when it already matched itself.
     */
    static List<DomainExpansionSession> collectProjectedSessionsInInterior(DomainExpansionSession session) {
        List<DomainExpansionSession> result = new ArrayList<>();
        for (DomainExpansionSession candidate : DomainPortalExecutionContext.SESSIONS.values()) {
            if (candidate.projected && isSameInterior(candidate, session)) {
                result.add(candidate);
            }
        }
        if (!result.contains(session)) {
            result.add(session);
        }
        return result;
    }

    /**
     * Prefers the highest sequenceId among sessions whose owner is found in the domain level and
     * is an active domain owner; the first such session wins ties. With none active, it takes the
     * highest sequenceId overall, starting from fallback, so a tie keeps fallback.
     */
    static DomainExpansionSession resolveInteriorReleaseTargetSession(
            ServerLevel domainLevel,
            List<DomainExpansionSession> interiorSessions,
            DomainExpansionSession fallback
    ) {
        DomainExpansionSession newestActiveSession = null;
        for (DomainExpansionSession candidate : interiorSessions) {
            LivingEntity owner = DomainPortalRuntime.findLivingEntity(domainLevel, candidate.ownerId);
            if (owner == null || !DomainOverlapSureHitService.isActiveDomainOwner(owner)) {
                continue;
            }
            if (newestActiveSession == null || candidate.sequenceId > newestActiveSession.sequenceId) {
                newestActiveSession = candidate;
            }
        }
        if (newestActiveSession != null) {
            return newestActiveSession;
        }

        DomainExpansionSession newestSession = fallback;
        for (DomainExpansionSession candidate : interiorSessions) {
            if (candidate.sequenceId > newestSession.sequenceId) {
                newestSession = candidate;
            }
        }
        return newestSession;
    }

    static boolean isSameInterior(DomainExpansionSession left, DomainExpansionSession right) {
        // The small tolerance makes centers at the same coordinates match despite tiny
        // floating-point differences.
        return left.interiorCenter.m_82557_(right.interiorCenter) < 1.0E-6D;
    }

    /**
     * Sends back to the exterior only those slot entities that have left the interior radius and
     * are not active interior techniques. Positions are mapped from the outer interior placement
     * radius to the outer exterior one.
     */
    static void restoreEscapedInteriorEntities(ServerLevel exteriorLevel, ServerLevel domainLevel, DomainExpansionSession session) {
        List<Entity> entities = DomainEntityRelocationRuntime.collectInteriorSlotEntities(domainLevel, session);
        // Memories are captured before any move, and are reapplied in the exterior only if at
        // least one entity actually moved.
        List<DomainPortalExecutionContext.TargetMemory> targetMemories = DomainEntityRelocationRuntime.captureTargetMemories(entities);
        boolean restoredAny = false;
        for (Entity entity : entities) {
            if (DomainEntityRelocationRuntime.isActiveInteriorTechniqueEntity(entity)) continue;
            if (!DomainEntityRelocationRuntime.isOutsideInteriorRadius(entity, session.interiorCenter, session.interiorRadius)) continue;
            restoredAny = true;
            DomainEntityRelocationRuntime.relocateRelativeToCenter(
                    entity,
                    exteriorLevel,
                    session.interiorCenter,
                    DomainSessionPlacementRadii.resolveOuterPlacementRadius(session.interiorRadius),
                    session.exteriorCenter,
                    DomainSessionPlacementRadii.resolveOuterPlacementRadius(session.exteriorBoundaryRadius),
                    DomainEntityRelocationRuntime.useExteriorFloorAnchorForEntity(session.usesMalevolentShrineEntityFloorAnchor(), entity));
        }
        if (restoredAny) {
            DomainEntityRelocationRuntime.restoreTargetMemories(exteriorLevel, targetMemories);
        }
    }

    /**
     * Sweeps the domain level. Visual entities with no containing session are handled on their own
     * path. Placeable entities outside every interior, or outside their own interior's radius, are
     * sent to an exterior.
     */
    static void restoreEntitiesOutsideKnownInteriors(MinecraftServer server) {
        ServerLevel domainLevel = server.m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION);
        if (domainLevel == null || DomainPortalExecutionContext.SESSIONS.isEmpty()) {
            return;
        }

        // Works on a snapshot, because entities are moved to other levels while the loop runs.
        List<Entity> domainEntities = new ArrayList<>();
        for (Entity entity : domainLevel.m_8583_()) {
            domainEntities.add(entity);
        }

        for (Entity entity : domainEntities) {
            boolean domainVisualEntity = DomainEntityRelocationRuntime.isDomainVisualEntity(entity);
            if (domainVisualEntity) {
                DomainExpansionSession containingSession = DomainPortalRuntime.findContainingDomainVisualInteriorSession(entity);
                if (containingSession == null) {
                    // Only a visual entity that no interior session contains gets this call;
                    // contained ones are left as they are. Either way, visual entities never reach
                    // the relocation path.
                    entity.m_146870_();
                }
                continue;
            }

            boolean overlayPlaceable = DomainEntityRelocationRuntime.isOverlayPlaceableEntity(entity);
            if (!overlayPlaceable) continue;

            DomainExpansionSession containingSession = DomainPortalRuntime.findContainingInteriorSession(entity);
            // An entity inside no known interior is moved as if it came from the nearest projected
            // session's interior. If there is no such session, or its exterior level is missing,
            // the entity stays where it is.
            if (containingSession == null) {
                DomainExpansionSession nearestSession = DomainPortalRuntime.findNearestProjectedSession(entity.m_20182_());
                if (nearestSession != null) {
                    ServerLevel exteriorLevel = server.m_129880_(nearestSession.exteriorDimension);
                    if (exteriorLevel != null) {
                        DomainEntityRelocationRuntime.relocateRelativeToCenter(
                                entity,
                                exteriorLevel,
                                nearestSession.interiorCenter,
                                DomainSessionPlacementRadii.resolveOuterPlacementRadius(nearestSession.interiorRadius),
                                nearestSession.exteriorCenter,
                                DomainSessionPlacementRadii.resolveOuterPlacementRadius(nearestSession.exteriorBoundaryRadius),
                                DomainEntityRelocationRuntime.useExteriorFloorAnchorForEntity(nearestSession.usesMalevolentShrineEntityFloorAnchor(), entity));
                    }
                }
                continue;
            }
            // Entities still within their interior radius, and active technique entities, are left
            // inside.
            if (!DomainEntityRelocationRuntime.isOutsideInteriorRadius(entity, containingSession.interiorCenter, containingSession.interiorRadius)) continue;
            if (DomainEntityRelocationRuntime.isActiveInteriorTechniqueEntity(entity)) continue;

            ServerLevel exteriorLevel = server.m_129880_(containingSession.exteriorDimension);
            if (exteriorLevel == null) continue;
            DomainEntityRelocationRuntime.relocateRelativeToCenter(
                    entity,
                    exteriorLevel,
                    containingSession.interiorCenter,
                    DomainSessionPlacementRadii.resolveOuterPlacementRadius(containingSession.interiorRadius),
                    containingSession.exteriorCenter,
                    DomainSessionPlacementRadii.resolveOuterPlacementRadius(containingSession.exteriorBoundaryRadius),
                    DomainEntityRelocationRuntime.useExteriorFloorAnchorForEntity(containingSession.usesMalevolentShrineEntityFloorAnchor(), entity));
        }
    }

    /**
     * Handles a releasing session: once neither center has a barrier entity nearby, or either
     * level is gone, the session is discarded without requesting barrier breaks. Sessions flagged
     * in releaseInteriorSlot had their breaks marked before they were flagged.
     */
    static void tickReleasingSession(MinecraftServer server, DomainExpansionSession session) {
        ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
        ServerLevel domainLevel = server.m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION);
        if (exteriorLevel == null || domainLevel == null) {
            discardSession(server, session, false, false);
            return;
        }

        LivingEntity interiorBarrier = findBarrierEntity(domainLevel, session.interiorCenter);
        LivingEntity exteriorBarrier = findBarrierEntity(exteriorLevel, session.exteriorCenter);
        if (interiorBarrier == null && exteriorBarrier == null) {
            discardSession(server, session, false, false);
        }
    }

    @Nullable
    static LivingEntity findBarrierEntity(ServerLevel level, Vec3 center) {
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (LivingEntity barrier : DomainPortalRuntime.findBarrierEntities(level, center)) {
            double distance = barrier.m_20182_().m_82557_(center);
            if (distance < nearestDistance) {
                nearest = barrier;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Releasing sessions count too, since only the projected flag is checked.
     */
    static boolean hasProjectedSessions() {
        for (DomainExpansionSession session : DomainPortalExecutionContext.SESSIONS.values()) {
            if (session.projected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes a session from SESSIONS in every case. With a null server, only its scaled portals
     * are cleared before removal.
     */
    static void discardSession(
            @Nullable MinecraftServer server,
            DomainExpansionSession session,
            boolean breakInteriorBarrier,
            boolean breakExteriorBarrier
    ) {
        // If another session of any kind shares the center, the interior barrier, slot blocks,
        // visuals and interior runtime are left for it.
        boolean lastSessionInInterior = !hasOtherSessionInInterior(session);
        ScaledDomainBoundaryPortalSyncService.clearScaledDomainBoundaryPortals(session.scaledDomainBoundaryPortals);
        if (server != null) {
            ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
            ServerLevel domainLevel = server.m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION);
            if (exteriorLevel != null) {
                DomainPortalRuntime.discardExteriorSceneVisualMirrors(exteriorLevel, session);
            }
            if (breakExteriorBarrier && exteriorLevel != null) {
                DomainPortalRuntime.markBarrierForBreak(exteriorLevel, session.exteriorCenter, session.exteriorBoundaryRadius);
            }
            if (breakInteriorBarrier && domainLevel != null && lastSessionInInterior) {
                DomainPortalRuntime.markBarrierForBreak(domainLevel, session.interiorCenter, session.interiorRadius);
                DomainPortalRuntime.clearInteriorSlotBlocks(domainLevel, session);
            }
            if (domainLevel != null && lastSessionInInterior) {
                DomainPortalRuntime.discardInteriorDomainVisualEntities(domainLevel, session);
                // Interior runtimes are keyed by the packed interior center, so one runtime serves
                // every session at that center and is freed only with the last of them.
                DomainPortalExecutionContext.InteriorRuntime runtime = DomainPortalExecutionContext.INTERIOR_RUNTIMES.remove(
                        DomainPortalRuntime.packInteriorCenter(session.interiorCenter)
                );
                if (runtime != null) {
                    DomainPortalRuntime.releaseInteriorRuntime(runtime);
                }
            }
        }
        DomainPortalExecutionContext.SESSIONS.remove(session.ownerId);
    }

    /**
     * Matches any other session at the same center, whether projected or releasing or not.
     */
    static boolean hasOtherSessionInInterior(DomainExpansionSession session) {
        for (DomainExpansionSession candidate : DomainPortalExecutionContext.SESSIONS.values()) {
            if (candidate != session && isSameInterior(candidate, session)) {
                return true;
            }
        }
        return false;
    }
}
