/*
 * Static helpers for wrappers around a second domain-expansion procedure, redirecting it into a
 * closed interior domain resolved once its barrier exists. The barrier step publishes the resolved
 * continuation twice: to the caller's LocalRef and to JjaDomainApi's active slot. The resolve
 * methods use it to replace world and entity, and the scene-entity helpers read the active slot.
 * The barrier step therefore precedes them, and clearContinuationContext empties the slot.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;

public final class UroDomainExpansionProcedureHook {

    private UroDomainExpansionProcedureHook() {
    }

    public static void clearContinuationContext() {
        JjaDomainApi.clearActiveDomainExpansionContinuation();
    }

    public static void runBarrierCreateAndResolveInteriorContinuation(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            Operation<Void> original,
            LocalRef<JjaDomainApi.InteriorContinuation> continuation) {
        // Resolving waits for the wrapped barrier call, since the continuation is looked up from
        // the state after the barrier is created.
        original.call(world, x, y, z, entity);
        JjaDomainApi.InteriorContinuation resolved = JjaDomainApi
                .continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
        // The LocalRef serves the resolve helpers in this procedure call, while the shared value
        // serves the scene helpers, which get no LocalRef.
        continuation.set(resolved);
        JjaDomainApi.setActiveDomainExpansionContinuation(resolved);
    }

    public static LevelAccessor resolveContinuationWorld(
            LevelAccessor original,
            JjaDomainApi.InteriorContinuation continuation) {
        // Without a continuation the original world is kept; the entity resolver below works the
        // same way.
        return continuation == null ? original : continuation.world();
    }

    public static Entity resolveContinuationEntity(
            Entity original,
            JjaDomainApi.InteriorContinuation continuation) {
        return continuation == null ? original : continuation.entity();
    }

    public static Entity createDomainSceneEntity(
            EntityType<?> entityType,
            ServerLevel level,
            CompoundTag tag,
            Consumer<Entity> consumer,
            BlockPos spawnPos,
            MobSpawnType spawnType,
            boolean alignPosition,
            boolean invertY,
            Operation<Entity> original) {
        JjaDomainApi.SceneSpawnTarget target = JjaDomainApi.resolveContinuationSceneSpawnTarget(
                level,
                spawnPos,
                JjaDomainApi.activeDomainExpansionContinuation());
        // When the active continuation marks the spawn as suppressed, nothing is created and null
        // is returned; otherwise the target's level and position replace the given ones.
        if (target.suppressed()) {
            return null;
        }
        return original.call(
                entityType,
                target.level(),
                tag,
                consumer,
                target.pos(),
                spawnType,
                alignPosition,
                invertY);
    }

    public static boolean addDomainSceneEntity(ServerLevel level, Entity sceneEntity, Operation<Boolean> original) {
        JjaDomainApi.InteriorContinuation continuation = JjaDomainApi.activeDomainExpansionContinuation();
        JjaDomainApi.alignContinuationDomainVisualSceneEntity(sceneEntity, continuation);
        // A null target level discards the entity with false. A different level receives the
        // entity itself, because the wrapped call targets the original level. A matching level
        // defers to the original.
        ServerLevel targetLevel = JjaDomainApi.resolveContinuationSceneAddLevel(level, sceneEntity, continuation);
        if (targetLevel == null) {
            return false;
        }
        if (targetLevel != level) {
            return targetLevel.m_7967_(sceneEntity);
        }
        return original.call(level, sceneEntity);
    }
}
