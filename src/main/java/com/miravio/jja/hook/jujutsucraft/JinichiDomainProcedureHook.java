/*
 * Lets a domain procedure continue in a continuation resolved after barrier creation, redirecting
 * the world, entity, and scene entity spawns and adds. The barrier wrapper calls the original,
 * then saves the resolved continuation in a LocalRef and as the shared active continuation that
 * the scene methods read. clearContinuationContext resets that shared value, and a null
 * continuation makes the world and entity resolvers return their inputs.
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

public final class JinichiDomainProcedureHook {
    private JinichiDomainProcedureHook() {}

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
            LocalRef<InteriorContinuation> continuation
    ) {
        // The barrier call must finish before the continuation is resolved from the same world and
        // entity.
        original.call(world, x, y, z, entity);
        InteriorContinuation resolved = JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
        // Kept locally for the world and entity resolvers and globally for the spawn and add
        // methods.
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

    public static Entity createDomainSceneEntity(
            EntityType<?> entityType,
            ServerLevel level,
            CompoundTag tag,
            Consumer<Entity> consumer,
            BlockPos spawnPos,
            MobSpawnType spawnType,
            boolean alignPosition,
            boolean invertY,
            Operation<Entity> original
    ) {
        var target = JjaDomainApi.resolveContinuationSceneSpawnTarget(level, spawnPos, JjaDomainApi.activeDomainExpansionContinuation());
        // A suppressed target cancels the spawn and hands back null.
        if (target.suppressed()) {
            return null;
        }
        // Only level and position are replaced by the target's; everything else passes through.
        return original.call(entityType, target.level(), tag, consumer, target.pos(), spawnType, alignPosition, invertY);
    }

    public static boolean addDomainSceneEntity(ServerLevel level, Entity sceneEntity, Operation<Boolean> original) {
        InteriorContinuation continuation = JjaDomainApi.activeDomainExpansionContinuation();
        // Alignment precedes choosing the level and adding, so the entity is placed before it
        // joins.
        JjaDomainApi.alignContinuationDomainVisualSceneEntity(sceneEntity, continuation);
        ServerLevel targetLevel = JjaDomainApi.resolveContinuationSceneAddLevel(level, sceneEntity, continuation);
        // A null target level skips the add and returns false.
        if (targetLevel == null) {
            return false;
        }
        // When the target level differs, it takes the entity directly and the wrapped call is
        // skipped.
        if (targetLevel != level) {
            return targetLevel.m_7967_(sceneEntity);
        }
        return original.call(level, sceneEntity);
    }
}
