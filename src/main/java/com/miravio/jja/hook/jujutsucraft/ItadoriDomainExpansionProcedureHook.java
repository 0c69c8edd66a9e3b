/*
 * Redirects the later steps of a domain expansion procedure into a continuation that JjaDomainApi
 * resolves right after the barrier is created. The barrier wrapper runs the original call,
 * resolves the continuation, and saves it both in a LocalRef for the world and entity resolvers
 * and as the shared active continuation. Block reads, scene spawns and scene adds all consult that
 * shared value, so their results depend on the barrier step having run and on
 * clearContinuationContext not having reset it. With no continuation, the world and entity
 * resolvers return their inputs.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.miravio.jja.feature.jja.domain.JjaDomainApi.InteriorContinuation;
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
import net.minecraft.world.level.block.state.BlockState;

public final class ItadoriDomainExpansionProcedureHook {
    private ItadoriDomainExpansionProcedureHook() {}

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
            LocalRef<InteriorContinuation> continuation) {
        // Resolution depends on the barrier having been created, so the wrapped call comes before
        // it.
        original.call(world, x, y, z, entity);
        InteriorContinuation resolved = JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
        // The LocalRef copy serves resolveContinuationWorld and resolveContinuationEntity; the
        // active copy serves the scene methods below.
        continuation.set(resolved);
        JjaDomainApi.setActiveDomainExpansionContinuation(resolved);
    }

    public static LevelAccessor resolveContinuationWorld(LevelAccessor original, InteriorContinuation continuation) {
        return continuation == null ? original : continuation.world();
    }

    public static Entity resolveContinuationEntity(Entity original, InteriorContinuation continuation) {
        return continuation == null ? original : continuation.entity();
    }

    public static double resolveCurrentRadius(Entity entity, double radius) {
        return JjaDomainApi.resolveCurrentRadius(entity, radius);
    }

    public static BlockState getSceneBlockState(LevelAccessor world, BlockPos pos, Operation<BlockState> original) {
        var target = JjaDomainApi.resolveContinuationSceneBlockTarget(world, pos, JjaDomainApi.activeDomainExpansionContinuation());
        // Suppressed means no redirect: the wrapped read runs at the original position.
        if (target.suppressed()) {
            return original.call(world, pos);
        }
        // An identical level and position also use the wrapped read, so only a real change of
        // target takes the direct path.
        if (target.level() == world && target.pos().equals(pos)) {
            return original.call(world, pos);
        }
        // A redirected read goes to the target level at the target position.
        return target.level().m_8055_(target.pos());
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
        var target = JjaDomainApi.resolveContinuationSceneSpawnTarget(level, spawnPos, JjaDomainApi.activeDomainExpansionContinuation());
        // Suppression cancels the spawn entirely and returns null.
        if (target.suppressed()) {
            return null;
        }
        // Every argument except level and position is forwarded as given.
        return original.call(entityType, target.level(), tag, consumer, target.pos(), spawnType, alignPosition, invertY);
    }

    public static boolean addDomainSceneEntity(ServerLevel level, Entity sceneEntity, Operation<Boolean> original) {
        InteriorContinuation continuation = JjaDomainApi.activeDomainExpansionContinuation();
        // Runs first so the entity is positioned before any level is chosen or the entity is
        // added.
        JjaDomainApi.alignContinuationDomainVisualSceneEntity(sceneEntity, continuation);
        ServerLevel targetLevel = JjaDomainApi.resolveContinuationSceneAddLevel(level, sceneEntity, continuation);
        // No level means no add, reported as false.
        if (targetLevel == null) {
            return false;
        }
        // A different target level receives the entity itself instead of going through the wrapped
        // call.
        if (targetLevel != level) {
            return targetLevel.m_7967_(sceneEntity);
        }
        return original.call(level, sceneEntity);
    }
}
