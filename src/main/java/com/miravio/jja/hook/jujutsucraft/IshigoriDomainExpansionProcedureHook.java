/*
 * Wraps calls inside a domain expansion procedure so that, after the barrier is built, the rest of
 * the procedure can run against a continuation world, entity, block reads and scene entities
 * chosen by JjaDomainApi. runBarrierCreateAndResolveInteriorContinuation runs the barrier call,
 * then stores the resolved continuation in the caller's LocalRef and as the shared active
 * continuation. The scene methods read that shared value, so they redirect only after the barrier
 * step has run, and clearContinuationContext resets it. A null continuation leaves world and
 * entity exactly as the caller passed them.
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

public final class IshigoriDomainExpansionProcedureHook {
    private IshigoriDomainExpansionProcedureHook() {}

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
        // The wrapped barrier call runs first; the continuation is resolved only afterwards, from
        // the same world and entity.
        original.call(world, x, y, z, entity);
        InteriorContinuation resolved = JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
        // Stored in two places: the LocalRef feeds the resolveContinuation methods of this
        // procedure run, while the active continuation is what the scene methods read.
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
        // A suppressed target falls back to the wrapped read at the caller's own position.
        if (target.suppressed()) {
            return original.call(world, pos);
        }
        // When the target matches both the caller's level and position, the wrapped read keeps its
        // behaviour unchanged.
        if (target.level() == world && target.pos().equals(pos)) {
            return original.call(world, pos);
        }
        // Otherwise the block state is read from the target level at the target position, never
        // from the caller's.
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
        // A suppressed target spawns nothing, and the procedure receives null instead of an
        // entity.
        if (target.suppressed()) {
            return null;
        }
        // Only the level and spawn position are swapped; type, tag, consumer, spawn type and both
        // flags pass through unchanged.
        return original.call(entityType, target.level(), tag, consumer, target.pos(), spawnType, alignPosition, invertY);
    }

    public static boolean addDomainSceneEntity(ServerLevel level, Entity sceneEntity, Operation<Boolean> original) {
        InteriorContinuation continuation = JjaDomainApi.activeDomainExpansionContinuation();
        // Alignment runs before the add level is chosen and before the add, so the entity joins a
        // level already positioned.
        JjaDomainApi.alignContinuationDomainVisualSceneEntity(sceneEntity, continuation);
        ServerLevel targetLevel = JjaDomainApi.resolveContinuationSceneAddLevel(level, sceneEntity, continuation);
        // A null level means the entity is not added, and the procedure sees false.
        if (targetLevel == null) {
            return false;
        }
        // A different level bypasses the wrapped call and receives the entity directly; the same
        // level keeps the wrapped behaviour.
        if (targetLevel != level) {
            return targetLevel.m_7967_(sceneEntity);
        }
        return original.call(level, sceneEntity);
    }
}
