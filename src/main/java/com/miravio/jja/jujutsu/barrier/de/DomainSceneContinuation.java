/*
 * Routes the side effects of a domain procedure (scene entity spawns, block changes, particles,
 * entity adds and a delayed counter) to a level and position based on the closed-interior domain
 * session of the continuation's entity. The continuation can be kept in a per-thread slot through
 * set, clear and active, and is passed explicitly into each resolve method. Those methods look up
 * the entity's session and its scene space. Positions in the session's exterior dimension are
 * mapped into the domain dimension through the session transform, and positions already in the
 * domain dimension pass through. Anything else is suppressed whenever any session, active or not,
 * exists for that entity. A scene spawn goes through resolveSpawn, then alignVisual before the
 * entity is added, then syncExteriorVisual once it has been added.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class DomainSceneContinuation {
    /**
     * The continuation of the domain procedure running on this thread, set before its scene
     * spawns and cleared after.
     */
    private static final ThreadLocal<JjcDomainInteriorContinuationContract> ACTIVE = new ThreadLocal<>();

    private DomainSceneContinuation() {
    }

    /**
     * PRIMARY_ONLY places the scene where the continuation routes it; PRIMARY_AND_EXTERIOR_VISUAL
     * also marks it as the session's scene visual, so the exterior side can show it.
     */
    public enum ScenePlacementPolicy {
        PRIMARY_ONLY,
        PRIMARY_AND_EXTERIOR_VISUAL
    }

    /**
     * A null continuation clears the active one.
     */
    public static void set(@Nullable JjcDomainInteriorContinuationContract continuation) {
        // Removing the entry instead of storing null means active() reads null either way.
        if (continuation == null) {
            ACTIVE.remove();
        } else {
            ACTIVE.set(continuation);
        }
    }

    /**
     * Has the same effect as set(null).
     */
    public static void clear() {
        ACTIVE.remove();
    }

    /**
     * Returns null when nothing has been set on the calling thread or it was cleared; values set
     * on other threads are not visible here.
     */
    @Nullable
    public static JjcDomainInteriorContinuationContract active() {
        return ACTIVE.get();
    }

    /**
     * The placement policy only matters once the scene exists; the spawn routes as usual.
     */
    public static SceneSpawnTarget resolveSpawn(ServerLevel level, BlockPos position,
                                                @Nullable JjcDomainInteriorContinuationContract continuation,
                                                ScenePlacementPolicy placementPolicy) {
        return resolveSpawn(level, position, continuation);
    }

    /**
     * A scene entity still in the session's exterior level is moved to where it lands in the
     * interior, keeping its rotation, before it is added there.
     */
    public static void alignVisual(@Nullable Entity sceneEntity,
                                   @Nullable JjcDomainInteriorContinuationContract continuation) {
        // Only a scene entity in a server level can be mapped; a null entity or any other level
        // leaves it untouched.
        if (sceneEntity == null || !(sceneEntity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ScaledDomainContext.SceneSpace sceneSpace = DomainSceneProjectionRuntime.resolveContinuationSceneSpace(continuation);
        // Nothing moves without an active session's scene space, or when the entity is not in the
        // exterior dimension, for example when it was already spawned in the domain dimension.
        if (sceneSpace == null || level.m_46472_() != sceneSpace.exteriorDimension()) {
            return;
        }
        Vec3 mapped = sceneSpace.transform().toInterior(sceneEntity.m_20182_());
        // The reposition is skipped when the mapped position equals the current one, since it
        // would change nothing.
        if (!mapped.equals(sceneEntity.m_20182_())) {
            sceneEntity.m_7678_(mapped.f_82479_, mapped.f_82480_, mapped.f_82481_,
                    sceneEntity.m_146908_(), sceneEntity.m_146909_());
        }
    }

    /**
     * Under PRIMARY_AND_EXTERIOR_VISUAL the added scene entity is flagged as the session owner's
     * scene visual. Other policies leave it alone.
     */
    public static void syncExteriorVisual(@Nullable Entity primarySceneEntity,
                                          @Nullable JjcDomainInteriorContinuationContract continuation,
                                          ScenePlacementPolicy placementPolicy) {
        // Only the exterior-visual policy writes data; PRIMARY_ONLY returns here even when a
        // session exists.
        if (primarySceneEntity == null || placementPolicy != ScenePlacementPolicy.PRIMARY_AND_EXTERIOR_VISUAL) {
            return;
        }
        // This lookup returns only an active session, so a session that has ended marks nothing.
        ScaledDomainSession session = DomainSceneProjectionRuntime.resolveSceneContinuationSession(continuation);
        if (session == null) {
            return;
        }
        CompoundTag data = primarySceneEntity.getPersistentData();
        // Three keys are written together: the flag, the session owner's UUID as a string and the
        // scene entity's own UUID as a string.
        EntityPersistentData.set(data, DomainEntityData.SCENE_VISUAL, true);
        EntityPersistentData.set(data, DomainEntityData.SCENE_OWNER_UUID, session.ownerId.toString());
        EntityPersistentData.set(data, DomainEntityData.SCENE_PRIMARY_UUID, primarySceneEntity.m_20148_().toString());
    }

    /**
     * Pure delegation to the coordinator, which produces the continuation for this entity after
     * its barrier is created.
     */
    public static JjcDomainInteriorContinuationContract continueAfterBarrierCreate(LevelAccessor world, Entity entity) {
        return ScaledDomainCoordinator.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
    }

    /**
     * Cases are tried in order. A null level or position suppresses the spawn. With an active
     * session's scene space, a domain-dimension level passes through, and an exterior-dimension
     * level is replaced by the domain level with the position mapped inward. Otherwise the spawn
     * passes through only if the continuation entity has no session at all.
     */
    public static SceneSpawnTarget resolveSpawn(ServerLevel level, BlockPos position,
                                                @Nullable JjcDomainInteriorContinuationContract continuation) {
        if (level == null || position == null) {
            return SceneSpawnTarget.disabled();
        }
        ScaledDomainContext.SceneSpace sceneSpace = DomainSceneProjectionRuntime.resolveContinuationSceneSpace(continuation);
        if (sceneSpace != null && isInteriorSceneSource(level.m_46472_())) {
            return new SceneSpawnTarget(level, position);
        }
        if (sceneSpace != null && level.m_46472_() == sceneSpace.exteriorDimension()) {
            // For example, with interior radius 10, exterior radius 40 and sweep axis +Z, a block
            // about 40 blocks along +Z of the exterior centre lands about 10 blocks along +Z of
            // the interior centre.
            return new SceneSpawnTarget(sceneSpace.targetLevel(), sceneSpace.transform().toInterior(position));
        }
        // An inactive session suppresses the spawn, and so does an active one when the level is
        // neither the domain dimension nor its exterior dimension.
        return DomainSceneProjectionRuntime.resolveAnySceneContinuationSession(continuation) == null
                ? new SceneSpawnTarget(level, position)
                : SceneSpawnTarget.disabled();
    }

    public static SceneBlockTarget resolveBlock(LevelAccessor level, BlockPos position,
                                                @Nullable JjcDomainInteriorContinuationContract continuation) {
        // Non-server accessors and null positions skip routing and are returned as given; a null
        // position still reports suppressed().
        if (!(level instanceof ServerLevel serverLevel) || position == null) {
            return new SceneBlockTarget(level, position);
        }
        // Block placement reuses the spawn routing, so blocks and entities of one scene resolve to
        // the same level and position.
        SceneSpawnTarget resolved = resolveSpawn(serverLevel, position, continuation);
        return resolved.suppressed() ? SceneBlockTarget.disabled()
                : new SceneBlockTarget(resolved.level(), resolved.pos());
    }

    public static SceneParticleTarget resolveParticle(ServerLevel level, Vec3 position,
                                                      @Nullable JjcDomainInteriorContinuationContract continuation) {
        // Null inputs are returned as given, and such a target reports suppressed().
        if (level == null || position == null) {
            return new SceneParticleTarget(level, position);
        }
        ScaledDomainContext.SceneSpace sceneSpace = DomainSceneProjectionRuntime.resolveContinuationSceneSpace(continuation);
        // Follows the same decision as resolveSpawn, but the Vec3 is mapped directly, without
        // being turned into a block position.
        if (sceneSpace != null && isInteriorSceneSource(level.m_46472_())) {
            return new SceneParticleTarget(level, position);
        }
        if (sceneSpace != null && level.m_46472_() == sceneSpace.exteriorDimension()) {
            return new SceneParticleTarget(sceneSpace.targetLevel(), sceneSpace.transform().toInterior(position));
        }
        return DomainSceneProjectionRuntime.resolveAnySceneContinuationSession(continuation) == null
                ? new SceneParticleTarget(level, position)
                : new SceneParticleTarget(null, null);
    }

    @Nullable
    public static ServerLevel resolveAddLevel(ServerLevel level, @Nullable Entity entity,
                                              @Nullable JjcDomainInteriorContinuationContract continuation) {
        // Only an active session redirects adds. An inactive one yields null, so the add has no
        // level, while no session at all keeps the caller's level.
        ScaledDomainSession session = DomainSceneProjectionRuntime.resolveSceneContinuationSession(continuation);
        if (session == null) {
            return DomainSceneProjectionRuntime.resolveAnySceneContinuationSession(continuation) == null
                    ? level : null;
        }
        // Without an entity in a server level there is nothing to base the choice on, so the
        // caller's level is kept.
        if (entity == null || !(entity.m_9236_() instanceof ServerLevel entityLevel)) {
            return level;
        }
        // An entity already in the domain dimension stays in its own level; any other goes to the
        // domain level, which is null if that dimension is not loaded.
        return entityLevel.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION
                ? entityLevel
                : DomainSceneProjectionRuntime.sessionInteriorLevel(entityLevel, session);
    }

    public static double resolveDelayedSceneCounter(Entity entity, String counterName, double original,
                                                    @Nullable JjcDomainInteriorContinuationContract continuation) {
        // Only the counter named cnt1 is adjusted; every other name, and a null entity, keeps its
        // value.
        if (entity == null || !"cnt1".equals(counterName)) {
            return original;
        }
        ScaledDomainSession session = DomainSceneProjectionRuntime.resolveAnySceneContinuationSession(continuation);
        if (session == null) {
            return original;
        }
        CompoundTag tag = entity.getPersistentData();
        // The persistent flag makes the forced value happen once per entity: once it is set, the
        // original value is returned.
        if (EntityPersistentData.get(tag, DomainEntityData.IDLE_DEATH_GAMBLE_SCENE_SPAWNED)) {
            return original;
        }
        // With an active session the counter is forced to 1.0 and the flag is set in the same
        // step.
        if (session.isActive()) {
            EntityPersistentData.set(tag, DomainEntityData.IDLE_DEATH_GAMBLE_SCENE_SPAWNED, true);
            return 1.0;
        }
        // With an inactive session and no flag, exactly 1.0 becomes 2.0. For example, an original
        // of 1.0 returns 2.0, while 0.5 or 3.0 returns unchanged.
        return Double.compare(original, 1.0) == 0 ? 2.0 : original;
    }

    /**
     * A target with a null level or position means the spawn is skipped; disabled() builds that
     * case.
     */
    public record SceneSpawnTarget(@Nullable ServerLevel level, @Nullable BlockPos pos) {
        static SceneSpawnTarget disabled() {
            return new SceneSpawnTarget(null, null);
        }

        public boolean suppressed() {
            return level == null || pos == null;
        }
    }

    public record SceneBlockTarget(@Nullable LevelAccessor level, @Nullable BlockPos pos) {
        static SceneBlockTarget disabled() {
            return new SceneBlockTarget(null, null);
        }

        public boolean suppressed() {
            return level == null || pos == null;
        }
    }

    /**
     * Suppression is judged only by nulls, as in the other two target records.
     */
    public record SceneParticleTarget(@Nullable ServerLevel level, @Nullable Vec3 pos) {
        public boolean suppressed() {
            return level == null || pos == null;
        }
    }

    /**
     * The domain dimension is the only source whose scenes are treated as already being in
     * interior space.
     */
    static boolean isInteriorSceneSource(ResourceKey<Level> source) {
        return source == ScaledDomainContext.DOMAIN_DIMENSION;
    }
}
