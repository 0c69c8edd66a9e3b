/*
 * Redirects scene effects driven by a domain continuation (spawn blocks, block edits, particles
 * and entity adds) from the level they targeted into the domain dimension, and keeps invulnerable,
 * AI-less mirror copies of the owner's interior scene entities in the exterior dimension. Each
 * resolver first finds the non-releasing session of the owner named by the thread's scene
 * continuation or by the continuation entity. When that session is projected, it builds a
 * SceneSpace from the session's exterior and interior centers and maps positions between them. A
 * session that exists but cannot map the target suppresses the effect, while no session leaves the
 * original target untouched. The mirror pass scans the domain level, creates or updates one mirror
 * per qualifying primary, keyed by the primary's UUID string, and then discards the owner's
 * mirrors whose primary was not seen.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

final class DomainSceneContinuationRuntime {
    private DomainSceneContinuationRuntime() {
    }

    /**
     * A null argument clears both per-thread values. A non-null argument replaces only the
     * continuation and leaves any scene continuation already recorded on this thread in place.
     */
    public static void setActiveDomainExpansionContinuation(@Nullable JjcDomainInteriorContinuationContract continuation) {
        if (continuation == null) {
            DomainPortalExecutionContext.ACTIVE_CONTINUATION.remove();
            DomainPortalExecutionContext.ACTIVE_SCENE_CONTINUATION.remove();
        } else {
            DomainPortalExecutionContext.ACTIVE_CONTINUATION.set(continuation);
        }
    }

    public static void clearActiveDomainExpansionContinuation() {
        DomainPortalExecutionContext.ACTIVE_CONTINUATION.remove();
        DomainPortalExecutionContext.ACTIVE_SCENE_CONTINUATION.remove();
    }

    @Nullable
    public static JjcDomainInteriorContinuationContract activeDomainExpansionContinuation() {
        // Returns whatever was last set on the current thread, or null when nothing was set or it
        // was cleared.
        return DomainPortalExecutionContext.ACTIVE_CONTINUATION.get();
    }

    public static DomainPortalExecutionContext.SceneSpawnTarget resolveContinuationSceneSpawnTarget(ServerLevel originalLevel, BlockPos originalPos, @Nullable JjcDomainInteriorContinuationContract continuation) {
        // Delegates with the PRIMARY_ONLY policy, so callers that don't care about exterior
        // visuals get the default placement.
        return resolveContinuationSceneSpawnTarget(originalLevel, originalPos, continuation, DomainPortalExecutionContext.ScenePlacementPolicy.PRIMARY_ONLY);
    }

    public static DomainPortalExecutionContext.SceneSpawnTarget resolveContinuationSceneSpawnTarget(ServerLevel originalLevel, BlockPos originalPos, @Nullable JjcDomainInteriorContinuationContract continuation, DomainPortalExecutionContext.ScenePlacementPolicy placementPolicy) {
        // Missing inputs give a disabled target rather than an exception, so callers can treat the
        // result uniformly.
        if (originalLevel == null || originalPos == null) {
            return DomainPortalExecutionContext.SceneSpawnTarget.disabled();
        }
        DomainPortalExecutionContext.SceneSpace sceneSpace = resolveContinuationSceneSpace(continuation);
        if (sceneSpace != null) {
            // A position already in the domain dimension goes through the interior spawn-block
            // resolver. A position in the session's exterior dimension is mapped raw from the
            // exterior center onto the interior center. Both results target the domain level.
            if (originalLevel.m_46472_() == DomainPortalExecutionContext.DOMAIN_DIMENSION) {
                return new DomainPortalExecutionContext.SceneSpawnTarget(sceneSpace.targetLevel(), DomainExpansionCoordinateMapping.resolveInteriorSceneSpawnBlock(originalPos, sceneSpace.exteriorCenter(), sceneSpace.interiorCenter()));
            }
            if (originalLevel.m_46472_() == sceneSpace.exteriorDimension()) {
                return new DomainPortalExecutionContext.SceneSpawnTarget(sceneSpace.targetLevel(), DomainExpansionCoordinateMapping.mapRelativeBlockRaw(originalPos, sceneSpace.exteriorCenter(), sceneSpace.interiorCenter()));
            }
        }
        // Reached when no projected session exists or the level is neither the domain nor the
        // exterior dimension. If a live session still exists, the spawn is disabled so it does not
        // land in the wrong world. Only with no session at all does the original level and
        // position stand.
        return resolveAnySceneContinuationSession(continuation) != null
                ? DomainPortalExecutionContext.SceneSpawnTarget.disabled()
                : new DomainPortalExecutionContext.SceneSpawnTarget(originalLevel, originalPos);
    }

    /**
     * The scene continuation recorded on this thread names the owner first; otherwise the
     * continuation entity does. A releasing session never counts.
     */
    @Nullable
    static DomainExpansionSession resolveAnySceneContinuationSession(@Nullable JjcDomainInteriorContinuationContract continuation) {
        DomainPortalExecutionContext.SceneContinuation sceneContinuation = DomainPortalExecutionContext.ACTIVE_SCENE_CONTINUATION.get();
        UUID ownerId = sceneContinuation != null ? sceneContinuation.ownerId()
                : continuation == null || continuation.entity() == null ? null : continuation.entity().m_20148_();
        DomainExpansionSession session = ownerId == null ? null : DomainPortalExecutionContext.SESSIONS.get(ownerId);
        return session == null || session.releasing ? null : session;
    }

    /**
     * Like resolveAnySceneContinuationSession, but only a projected session counts.
     */
    @Nullable
    static DomainExpansionSession resolveSceneContinuationSession(@Nullable JjcDomainInteriorContinuationContract continuation) {
        DomainExpansionSession session = resolveAnySceneContinuationSession(continuation);
        return session != null && session.projected ? session : null;
    }

    /**
     * Null unless a projected session applies, the continuation world is a server level and the
     * domain dimension is loaded.
     */
    @Nullable
    static DomainPortalExecutionContext.SceneSpace resolveContinuationSceneSpace(@Nullable JjcDomainInteriorContinuationContract continuation) {
        DomainExpansionSession session = resolveSceneContinuationSession(continuation);
        // The continuation's world must be a server level, because the domain level is looked up
        // through its server.
        if (session == null || continuation == null || !(continuation.world() instanceof ServerLevel continuationLevel)) {
            return null;
        }
        ServerLevel domainLevel = continuationLevel.m_7654_().m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION);
        // The lookup returns null when the domain dimension is not loaded, and then no scene space
        // exists.
        return domainLevel == null ? null : resolveContinuationSceneSpace(domainLevel, continuation);
    }

    /**
     * Uses the given level as the target; null unless it is the domain level and a projected
     * session applies.
     */
    @Nullable
    static DomainPortalExecutionContext.SceneSpace resolveContinuationSceneSpace(ServerLevel sceneLevel, @Nullable JjcDomainInteriorContinuationContract continuation) {
        DomainExpansionSession session = resolveSceneContinuationSession(continuation);
        // Fails when the given level is not in the domain dimension, so a caller passing an
        // exterior level gets null even if a projected session exists.
        return session == null || sceneLevel.m_46472_() != DomainPortalExecutionContext.DOMAIN_DIMENSION ? null
                : new DomainPortalExecutionContext.SceneSpace(sceneLevel, session.exteriorDimension, session.exteriorCenter, session.interiorCenter);
    }

    public static double resolveDelayedIdleDeathGambleSceneCounter(@Nullable Entity entity, String key, double original) {
        // Only the "cnt1" counter is adjusted; every other key and any null entity read the stored
        // value unchanged.
        if (entity == null || !"cnt1".equals(key)) {
            return original;
        }
        DomainExpansionSession session = resolveAnySceneContinuationSession(activeDomainExpansionContinuation());
        if (session == null) {
            return original;
        }
        CompoundTag data = entity.getPersistentData();
        // Once the spawned flag is set on the entity, the counter is never rewritten again for it.
        if (EntityPersistentData.get(data, DomainEntityData.IDLE_DEATH_GAMBLE_SCENE_SPAWNED)) {
            return original;
        }
        // The first read after the session is projected and its barrier build is complete returns
        // 1.0 whatever the stored value. It also sets the flag, so this happens once per entity.
        if (session.projected && session.barrierBuildComplete) {
            EntityPersistentData.set(data, DomainEntityData.IDLE_DEATH_GAMBLE_SCENE_SPAWNED, true);
            return 1.0D;
        }
        // While the barrier is not ready, a stored value of exactly 1.0 reads as 2.0, so a caller
        // testing for 1 waits. For example, stored 1.0 with an unprojected session gives 2.0, and
        // stored 3.0 gives 3.0.
        return Double.compare(original, 1.0D) == 0 ? 2.0D : original;
    }

    public static DomainPortalExecutionContext.SceneBlockTarget resolveContinuationSceneBlockTarget(LevelAccessor originalWorld, BlockPos originalPos, @Nullable JjcDomainInteriorContinuationContract continuation) {
        // Non-server worlds and null positions pass through unmapped.
        if (!(originalWorld instanceof ServerLevel originalLevel) || originalPos == null) {
            return new DomainPortalExecutionContext.SceneBlockTarget(originalWorld, originalPos);
        }
        DomainPortalExecutionContext.SceneSpawnTarget target = resolveContinuationSceneSpawnTarget(originalLevel, originalPos, continuation);
        // A suppressed spawn target becomes a block target with null level and position, which
        // callers must check before writing blocks.
        return target.suppressed()
                ? new DomainPortalExecutionContext.SceneBlockTarget(null, null)
                : new DomainPortalExecutionContext.SceneBlockTarget(target.level(), target.pos());
    }

    public static DomainPortalExecutionContext.SceneParticleTarget resolveContinuationSceneParticleTarget(ServerLevel originalLevel, Vec3 originalPos, @Nullable JjcDomainInteriorContinuationContract continuation) {
        // Unlike the spawn resolver, null inputs here are echoed back rather than disabled.
        if (originalLevel == null || originalPos == null) {
            return new DomainPortalExecutionContext.SceneParticleTarget(originalLevel, originalPos);
        }
        DomainPortalExecutionContext.SceneSpace sceneSpace = resolveContinuationSceneSpace(continuation);
        if (sceneSpace != null) {
            // Mirrors the spawn-block branching with Vec3 positions, using the interior
            // spawn-position resolver or the relative-position mapper from DomainPortalRuntime.
            if (originalLevel.m_46472_() == DomainPortalExecutionContext.DOMAIN_DIMENSION) {
                return new DomainPortalExecutionContext.SceneParticleTarget(sceneSpace.targetLevel(), DomainExpansionCoordinateMapping.resolveInteriorSceneSpawnPosition(originalPos, sceneSpace.exteriorCenter(), sceneSpace.interiorCenter()));
            }
            if (originalLevel.m_46472_() == sceneSpace.exteriorDimension()) {
                return new DomainPortalExecutionContext.SceneParticleTarget(sceneSpace.targetLevel(), DomainPortalRuntime.mapRelativePosition(originalPos, sceneSpace.exteriorCenter(), sceneSpace.interiorCenter()));
            }
        }
        return resolveAnySceneContinuationSession(continuation) != null
                ? DomainPortalExecutionContext.SceneParticleTarget.disabled()
                : new DomainPortalExecutionContext.SceneParticleTarget(originalLevel, originalPos);
    }

    public static void alignContinuationDomainVisualSceneEntity(@Nullable Entity sceneEntity, @Nullable JjcDomainInteriorContinuationContract continuation) {
        // Acts only on domain visual entities already standing in the domain dimension; everything
        // else is left where it is.
        if (sceneEntity == null
                || !DomainEntityRelocationRuntime.isDomainVisualEntity(sceneEntity)
                || !(sceneEntity.m_9236_() instanceof ServerLevel sceneLevel)
                || sceneLevel.m_46472_() != DomainPortalExecutionContext.DOMAIN_DIMENSION) {
            return;
        }
        DomainPortalExecutionContext.SceneSpace sceneSpace = resolveContinuationSceneSpace(sceneLevel, continuation);
        if (sceneSpace == null) {
            return;
        }
        Vec3 resolvedPosition = DomainExpansionCoordinateMapping.resolveInteriorSceneSpawnPosition(sceneEntity.m_20182_(), sceneSpace.exteriorCenter(), sceneSpace.interiorCenter());
        // The entity is moved only when the resolved position differs, and its current yaw and
        // pitch are kept.
        if (!resolvedPosition.equals(sceneEntity.m_20182_())) {
            sceneEntity.m_7678_(resolvedPosition.f_82479_, resolvedPosition.f_82480_, resolvedPosition.f_82481_, sceneEntity.m_146908_(), sceneEntity.m_146909_());
        }
    }

    @Nullable
    public static ServerLevel resolveContinuationSceneAddLevel(ServerLevel originalLevel, @Nullable Entity sceneEntity, @Nullable JjcDomainInteriorContinuationContract continuation) {
        // With no projected session, a live but unprojected session yields null so the entity is
        // not added, and no session at all keeps the original level.
        DomainExpansionSession session = resolveSceneContinuationSession(continuation);
        if (session == null) {
            return resolveAnySceneContinuationSession(continuation) == null ? originalLevel : null;
        }
        if (sceneEntity == null || !(sceneEntity.m_9236_() instanceof ServerLevel entityLevel)) {
            return originalLevel;
        }
        // A projected session forces the add into the domain level. This is the entity's own level
        // when it is already there, otherwise a server lookup that can be null if the dimension is
        // not loaded.
        return entityLevel.m_46472_() == DomainPortalExecutionContext.DOMAIN_DIMENSION ? entityLevel : entityLevel.m_7654_().m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION);
    }

    public static void syncContinuationExteriorSceneVisual(@Nullable Entity primarySceneEntity, @Nullable JjcDomainInteriorContinuationContract continuation, DomainPortalExecutionContext.ScenePlacementPolicy placementPolicy) {
        // Exterior mirrors are produced only under the PRIMARY_AND_EXTERIOR_VISUAL policy.
        if (placementPolicy != DomainPortalExecutionContext.ScenePlacementPolicy.PRIMARY_AND_EXTERIOR_VISUAL) {
            return;
        }
        DomainExpansionSession session = resolveSceneContinuationSession(continuation);
        if (session != null) {
            syncExteriorSceneVisual(primarySceneEntity, session);
        }
    }

    static void syncExteriorSceneVisuals(ServerLevel exteriorLevel, ServerLevel domainLevel, DomainExpansionSession session) {
        if (!session.usesExteriorSceneVisuals()) {
            return;
        }
        // Collects the UUID strings of every primary mirrored this pass. This set must be complete
        // before the stale sweep below, or live mirrors would be discarded.
        Set<String> activePrimaryIds = new HashSet<>();
        for (Entity entity : domainLevel.m_8583_()) {
            if (shouldMirrorExteriorSceneVisual(entity, session)) {
                activePrimaryIds.add(entity.m_20149_());
                syncExteriorSceneVisual(entity, session);
            }
        }
        discardStaleExteriorSceneVisuals(exteriorLevel, session, activePrimaryIds);
    }

    static void syncExteriorSceneVisual(@Nullable Entity primarySceneEntity, DomainExpansionSession session) {
        // The mirror check guarantees a non-null primary before its level is read. The primary
        // must also be in the domain dimension, so the exterior lookup below starts from a server
        // level.
        if (!shouldMirrorExteriorSceneVisual(primarySceneEntity, session)
                || !(primarySceneEntity.m_9236_() instanceof ServerLevel domainLevel)
                || domainLevel.m_46472_() != DomainPortalExecutionContext.DOMAIN_DIMENSION) {
            return;
        }
        ServerLevel exteriorLevel = domainLevel.m_7654_().m_129880_(session.exteriorDimension);
        if (exteriorLevel == null) {
            return;
        }
        Entity mirror = findExteriorSceneVisualMirror(exteriorLevel, primarySceneEntity);
        boolean newMirror = false;
        if (mirror == null) {
            // When no mirror exists yet, a fresh entity of the primary's type is created in the
            // exterior level; creation can return null, which is handled next.
            mirror = primarySceneEntity.m_6095_().m_20615_(exteriorLevel);
            newMirror = true;
        }
        if (mirror == null) {
            return;
        }
        // State and tags are written before a new mirror is added, so it enters the level already
        // flagged and positioned and later lookups find it.
        syncExteriorSceneVisualState(primarySceneEntity, mirror, session);
        if (newMirror) {
            exteriorLevel.m_7967_(mirror);
        }
    }

    static boolean shouldMirrorExteriorSceneVisual(@Nullable Entity entity, DomainExpansionSession session) {
        if (entity == null
                || entity.m_213877_()
                || EntityPersistentData.get(entity, DomainEntityData.SCENE_VISUAL)
                || !(entity.m_9236_() instanceof ServerLevel level)
                || level.m_46472_() != DomainPortalExecutionContext.DOMAIN_DIMENSION
                || !session.usesExteriorSceneVisuals()
                || !DomainEntityRelocationRuntime.isInInteriorSlot(entity.m_20182_(), session.interiorCenter)) {
            return false;
        }
        String ownerUuid = JjcEntityRelations.ownerUuid(entity);
        // The owner is compared as a string, so an entity without an owner UUID never matches.
        if (!session.ownerId.toString().equals(ownerUuid)) {
            return false;
        }
        return DomainEntityRelocationRuntime.isDomainVisualEntity(entity)
                || entity.getPersistentData().m_128471_("domain_entity");
    }

    @Nullable
    static Entity findExteriorSceneVisualMirror(ServerLevel exteriorLevel, Entity primarySceneEntity) {
        String primaryId = primarySceneEntity.m_20149_();
        // Linear scan of every exterior entity. The first candidate that is flagged as a scene
        // visual, records this primary's UUID and has the same entity type is reused.
        for (Entity candidate : exteriorLevel.m_8583_()) {
            CompoundTag data = candidate.getPersistentData();
            if (EntityPersistentData.get(data, DomainEntityData.SCENE_VISUAL)
                    && primaryId.equals(EntityPersistentData.get(data, DomainEntityData.SCENE_PRIMARY_UUID))
                    && candidate.m_6095_() == primarySceneEntity.m_6095_()) {
                return candidate;
            }
        }
        return null;
    }

    static void syncExteriorSceneVisualState(Entity primarySceneEntity, Entity mirror, DomainExpansionSession session) {
        // Maps in the reverse direction from the resolvers, from the interior center onto the
        // exterior center, so the mirror appears outside where the primary is inside.
        Vec3 mirrorPos = DomainPortalRuntime.mapRelativePosition(
                primarySceneEntity.m_20182_(),
                session.interiorCenter,
                session.exteriorCenter);
        CompoundTag sourceData = primarySceneEntity.getPersistentData();
        CompoundTag mirrorData = mirror.getPersistentData();
        EntityPersistentData.set(mirrorData, DomainEntityData.SCENE_VISUAL, true);
        EntityPersistentData.set(mirrorData, DomainEntityData.SCENE_PRIMARY_UUID, primarySceneEntity.m_20149_());
        // The owner is stored both under the scene owner key, which the stale sweep reads, and as
        // a raw "OWNER_UUID" string.
        EntityPersistentData.set(mirrorData, DomainEntityData.SCENE_OWNER_UUID, session.ownerId.toString());
        mirrorData.m_128359_("OWNER_UUID", session.ownerId.toString());
        // Only these keys are copied, and only when the primary has them; a key missing on the
        // primary keeps whatever the mirror already held.
        copySceneVisualDouble(sourceData, mirrorData, "NameRanged");
        copySceneVisualDouble(sourceData, mirrorData, "NameRanged_ranged");
        copySceneVisualBoolean(sourceData, mirrorData, "domain_entity");
        mirror.m_7678_(mirrorPos.f_82479_, mirrorPos.f_82480_, mirrorPos.f_82481_, primarySceneEntity.m_146908_(), primarySceneEntity.m_146909_());
        // Velocity, body yaw and head yaw follow the primary each sync, so the mirror tracks its
        // motion and facing.
        mirror.m_20256_(primarySceneEntity.m_20184_());
        mirror.m_5618_(primarySceneEntity.m_146908_());
        mirror.m_5616_(primarySceneEntity.m_146908_());
        // Mirrors are made invulnerable, and mobs lose their AI, so the copy stays a passive
        // visual driven by the primary.
        mirror.m_20331_(true);
        if (mirror instanceof Mob mob) {
            mob.m_21557_(true);
        }
    }

    static void copySceneVisualDouble(CompoundTag sourceData, CompoundTag targetData, String key) {
        // Absent keys are skipped rather than written as a default double.
        if (sourceData.m_128441_(key)) {
            targetData.m_128347_(key, sourceData.m_128459_(key));
        }
    }

    static void copySceneVisualBoolean(CompoundTag sourceData, CompoundTag targetData, String key) {
        // Absent keys are skipped rather than written as false.
        if (sourceData.m_128441_(key)) {
            targetData.m_128379_(key, sourceData.m_128471_(key));
        }
    }

    static void discardStaleExteriorSceneVisuals(ServerLevel exteriorLevel, DomainExpansionSession session, Set<String> activePrimaryIds) {
        List<Entity> entities = new ArrayList<>();
        String ownerUuid = session.ownerId.toString();
        for (Entity entity : exteriorLevel.m_8583_()) {
            CompoundTag data = entity.getPersistentData();
            // Only mirrors of this session's owner are considered, so other owners' mirrors in the
            // same exterior level survive the sweep.
            if (EntityPersistentData.get(data, DomainEntityData.SCENE_VISUAL)
                    && ownerUuid.equals(EntityPersistentData.get(data, DomainEntityData.SCENE_OWNER_UUID))
                    && !activePrimaryIds.contains(EntityPersistentData.get(data, DomainEntityData.SCENE_PRIMARY_UUID))) {
                entities.add(entity);
            }
        }
        // Collected first so the level's entity iteration isn't disturbed by removal
        for (Entity entity : entities) {
            entity.m_146870_();
        }
    }
}
