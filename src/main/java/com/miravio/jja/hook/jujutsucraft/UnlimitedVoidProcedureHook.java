/*
 * Static helpers for wrappers around a domain-expansion procedure that move its work into a closed
 * interior domain resolved after the barrier is built. The barrier step stores the resolved
 * continuation in the caller's LocalRef and also as JjaDomainApi's active continuation. The
 * resolve methods swap in that continuation's world and entity. The scene-entity helpers read the
 * active value, so the barrier step must run before them, and clearContinuationContext resets it.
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

public final class UnlimitedVoidProcedureHook {

    private UnlimitedVoidProcedureHook() {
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
        // The wrapped barrier call runs first because the continuation is resolved from the state
        // left after the barrier is created.
        original.call(world, x, y, z, entity);
        JjaDomainApi.InteriorContinuation resolved = JjaDomainApi
                .continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
        // The LocalRef feeds the resolve helpers within this procedure call, while the shared
        // active value feeds the scene-entity helpers, which receive no LocalRef.
        continuation.set(resolved);
        JjaDomainApi.setActiveDomainExpansionContinuation(resolved);
    }

    public static LevelAccessor resolveContinuationWorld(
            LevelAccessor original,
            JjaDomainApi.InteriorContinuation continuation) {
        // A null continuation means no interior domain was resolved, so the procedure keeps its
        // own world; resolveContinuationEntity follows the same rule.
        return continuation == null ? original : continuation.world();
    }

    public static Entity resolveContinuationEntity(
            Entity original,
            JjaDomainApi.InteriorContinuation continuation) {
        return continuation == null ? original : continuation.entity();
    }

    public static double resolveCurrentRadius(Entity entity, double radius) {
        // The radius the procedure reads is replaced by the value JjaDomainApi reports as current
        // for this entity.
        return JjaDomainApi.resolveCurrentRadius(entity, radius);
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
        // A suppressed target cancels creation and returns null to the procedure; otherwise
        // creation runs with the target's level and position in place of the given ones.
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
        // A null level drops the entity and reports false. Another level takes the entity
        // directly, since the wrapped call is bound to the original level. The same level runs the
        // original unchanged.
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
