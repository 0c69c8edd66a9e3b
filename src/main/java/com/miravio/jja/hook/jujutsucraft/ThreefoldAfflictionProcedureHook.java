/*
 * Routes a domain expansion procedure through a closed interior continuation from the domain API.
 * The barrier wrapper runs the original creation and then resolves the continuation, storing it in
 * the caller's local ref and as the API's active continuation. The resolvers then substitute the
 * continuation's world and entity when one exists, and the scene create and add wrappers move
 * spawns to the level the API chooses. clearContinuationContext resets the shared active
 * continuation.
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

public final class ThreefoldAfflictionProcedureHook {
    private ThreefoldAfflictionProcedureHook() {}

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
        // Barrier creation goes first because the continuation lookup is the API's
        // after-barrier-create step.
        operation.call(world, x, y, z, entity);
        JjaDomainApi.InteriorContinuation continuation =
                JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
        // The ref feeds the world and entity resolvers; the active continuation feeds the scene
        // wrappers, which get no ref.
        continuationRef.set(continuation);
        JjaDomainApi.setActiveDomainExpansionContinuation(continuation);
    }

    public static LevelAccessor resolveContinuationWorld(
            LevelAccessor original,
            JjaDomainApi.InteriorContinuation continuation) {
        // Null means no interior redirect, so the procedure keeps its own world;
        // resolveContinuationEntity follows the same rule.
        return continuation == null ? original : continuation.world();
    }

    public static Entity resolveContinuationEntity(
            Entity original,
            JjaDomainApi.InteriorContinuation continuation) {
        return continuation == null ? original : continuation.entity();
    }

    public static double resolveCurrentRadius(Entity entity, double originalRadius) {
        // The radius is taken from the domain API for this entity, with originalRadius passed as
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
        // Read from the active continuation, because this wrapper only receives the spawn call's
        // own arguments.
        JjaDomainApi.SceneSpawnTarget target = JjaDomainApi.resolveContinuationSceneSpawnTarget(
                world,
                pos,
                JjaDomainApi.activeDomainExpansionContinuation());
        // A suppressed target spawns nothing, and the procedure gets null in place of the entity.
        if (target.suppressed()) {
            return null;
        }
        // Only the level and position are replaced; every other argument passes through unchanged.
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
        // When no level is found, the add is refused and false is reported to the procedure.
        if (targetLevel == null) {
            return false;
        }
        // A different level receives the entity directly, because the wrapped operation always
        // adds to world.
        if (targetLevel != world) {
            return targetLevel.m_7967_(entity);
        }
        return original.call(world, entity);
    }
}
