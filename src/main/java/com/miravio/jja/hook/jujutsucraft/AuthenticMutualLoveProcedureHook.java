/*
 * Steers a domain-expansion procedure into an interior continuation from JjaDomainApi. Once the
 * wrapped barrier-create call returns, the continuation is saved in the caller's local ref and in
 * the shared active slot. The world and entity resolvers read the local ref. Scene-entity creation
 * and adding read the active slot. clearContinuationContext resets that slot.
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

public final class AuthenticMutualLoveProcedureHook {
    private AuthenticMutualLoveProcedureHook() {
    }

    /**
     * Resets the shared slot, so the scene-spawn helpers afterward see no continuation and keep
     * their passed world and position.
     */
    public static void clearContinuationContext() {
        JjaDomainApi.clearActiveDomainExpansionContinuation();
    }

    public static void runBarrierCreateAndResolveInteriorContinuation(LevelAccessor world, double x, double y, double z, Entity entity, Operation<Void> operation, LocalRef<JjaDomainApi.InteriorContinuation> ref) {
        // The barrier is created by the original call before the continuation is resolved.
        operation.call(world, x, y, z, entity);
        JjaDomainApi.InteriorContinuation continuation = JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
        // The local ref serves resolveContinuationWorld and resolveContinuationEntity; the active
        // slot serves createDomainSceneEntity and addDomainSceneEntity.
        ref.set(continuation);
        JjaDomainApi.setActiveDomainExpansionContinuation(continuation);
    }

    public static LevelAccessor resolveContinuationWorld(LevelAccessor world, JjaDomainApi.InteriorContinuation continuation) {
        // With no continuation the procedure stays on its own world, and the entity resolver below
        // keeps its own entity in the same way.
        return continuation == null ? world : continuation.world();
    }

    public static Entity resolveContinuationEntity(Entity entity, JjaDomainApi.InteriorContinuation continuation) {
        return continuation == null ? entity : continuation.entity();
    }

    public static double resolveCurrentRadius(Entity entity, double radius) {
        return JjaDomainApi.resolveCurrentRadius(entity, radius);
    }

    public static Entity createDomainSceneEntity(EntityType<?> type, ServerLevel world, CompoundTag compound, Consumer<Entity> finalizeSpawn, BlockPos position, MobSpawnType spawnType, boolean synchPosition, boolean tryMoveVertically, Operation<Entity> operation) {
        // The target level and position are taken from the active continuation, which may differ
        // from the passed world and position.
        JjaDomainApi.SceneSpawnTarget target = JjaDomainApi.resolveContinuationSceneSpawnTarget(world, position, JjaDomainApi.activeDomainExpansionContinuation());
        // When the target is suppressed, the original create is skipped and null is returned.
        if (target.suppressed()) {
            return null;
        }
        return operation.call(type, target.level(), compound, finalizeSpawn, target.pos(), spawnType, synchPosition, tryMoveVertically);
    }

    public static boolean addDomainSceneEntity(ServerLevel world, Entity entity, Operation<Boolean> operation) {
        JjaDomainApi.InteriorContinuation continuation = JjaDomainApi.activeDomainExpansionContinuation();
        JjaDomainApi.alignContinuationDomainVisualSceneEntity(entity, continuation);
        ServerLevel targetWorld = JjaDomainApi.resolveContinuationSceneAddLevel(world, entity, continuation);
        // A null level refuses the add, returning false without calling the original.
        if (targetWorld == null) {
            return false;
        }
        // A different target level means m_7967_ is called on that level instead of the wrapped
        // add; the same level runs the original call.
        return targetWorld != world ? targetWorld.m_7967_(entity) : operation.call(world, entity);
    }

}
