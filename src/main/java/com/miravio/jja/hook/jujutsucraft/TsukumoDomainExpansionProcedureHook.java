/*
 * Runs the Tsukumo domain expansion through a closed interior continuation from the domain API.
 * The barrier wrapper runs the original creation, then resolves the continuation and keeps it in
 * the caller's local ref and as the API's active continuation. The resolvers substitute its world
 * and entity when one exists, and the scene create and add wrappers send spawns to the level the
 * API picks. clearContinuationContext resets the shared active continuation.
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

public final class TsukumoDomainExpansionProcedureHook {
    private TsukumoDomainExpansionProcedureHook() {}

    public static void clearContinuationContext() {
        JjaDomainApi.clearActiveDomainExpansionContinuation();
    }

    public static void runBarrierCreateAndResolveInteriorContinuation(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            Operation<Void> operation,
            LocalRef<JjaDomainApi.InteriorContinuation> continuationRef) {
        // Barrier creation runs first because the continuation lookup is the API's
        // after-barrier-create step.
        operation.call(world, x, y, z, entity);
        JjaDomainApi.InteriorContinuation continuation =
                JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
        // The ref feeds the world and entity resolvers; the active continuation feeds the scene
        // wrappers, which receive no ref.
        continuationRef.set(continuation);
        JjaDomainApi.setActiveDomainExpansionContinuation(continuation);
    }

    public static LevelAccessor resolveContinuationWorld(
            LevelAccessor original,
            JjaDomainApi.InteriorContinuation continuation) {
        // Null means no interior redirect, so the original world is kept;
        // resolveContinuationEntity does the same for the entity.
        return continuation == null ? original : continuation.world();
    }

    public static Entity resolveContinuationEntity(
            Entity original,
            JjaDomainApi.InteriorContinuation continuation) {
        return continuation == null ? original : continuation.entity();
    }

    public static double resolveCurrentRadius(Entity entity, double originalRadius) {
        // The radius comes from the domain API for this entity, with originalRadius passed as
        // input.
        return JjaDomainApi.resolveCurrentRadius(entity, originalRadius);
    }

    public static Entity createDomainSceneEntity(
            EntityType<?> type,
            ServerLevel world,
            CompoundTag entityData,
            Consumer<Entity> afterConsumer,
            BlockPos pos,
            MobSpawnType spawnType,
            boolean handleRandomTrigger,
            boolean reverseRange,
            Operation<Entity> original) {
        // Taken from the active continuation, because this wrapper only gets the spawn call's own
        // arguments.
        JjaDomainApi.SceneSpawnTarget target = JjaDomainApi.resolveContinuationSceneSpawnTarget(
                world,
                pos,
                JjaDomainApi.activeDomainExpansionContinuation());
        // A suppressed target spawns nothing and returns null in place of the entity.
        if (target.suppressed()) return null;
        // Only the level and position are swapped; all other arguments pass through unchanged.
        return original.call(type, target.level(), entityData, afterConsumer, target.pos(), spawnType, handleRandomTrigger, reverseRange);
    }

    public static boolean addDomainSceneEntity(
            ServerLevel world,
            Entity entity,
            Operation<Boolean> original) {
        JjaDomainApi.InteriorContinuation continuation = JjaDomainApi.activeDomainExpansionContinuation();
        // The entity is aligned with the active continuation before its level is chosen.
        JjaDomainApi.alignContinuationDomainVisualSceneEntity(entity, continuation);
        ServerLevel targetLevel = JjaDomainApi.resolveContinuationSceneAddLevel(world, entity, continuation);
        // When no level is found, the add is refused and reported as false.
        if (targetLevel == null) return false;
        // A different level takes the entity directly, since the wrapped operation always adds to
        // world.
        if (targetLevel != world) return targetLevel.m_7967_(entity);
        return original.call(world, entity);
    }
}
