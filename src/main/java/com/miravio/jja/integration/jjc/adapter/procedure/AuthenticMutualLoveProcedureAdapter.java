/*
 * Wrapper bodies for one domain procedure that send its world, entity, radius, spawned entities
 * and entity additions through a domain continuation. After barrier creation the continuation is
 * stored both in the caller's LocalRef and as the static active context of
 * DomainSceneContinuation. The world and entity resolvers receive it as an argument, while the
 * spawn and add wrappers fetch it through active(); clearContinuationContext resets that context.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.barrier.de.DomainSceneContinuation;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;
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

public final class AuthenticMutualLoveProcedureAdapter {
    private AuthenticMutualLoveProcedureAdapter() {
    }

    public static void clearContinuationContext() {
        DomainSceneContinuation.clear();
    }

    public static void runBarrierCreateAndResolveInteriorContinuation(LevelAccessor world, double x, double y, double z,
                                                                      Entity entity, Operation<Void> original,
                                                                      LocalRef<JjcDomainInteriorContinuationContract> continuationRef) {
        // Barrier creation finishes before the continuation is looked up, so the lookup sees the
        // world after creation.
        original.call(world, x, y, z, entity);
        JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.continueAfterBarrierCreate(world, entity);
        // The result, even when null, goes to the caller's local first and then becomes the shared
        // active context.
        continuationRef.set(continuation);
        DomainSceneContinuation.set(continuation);
    }

    /**
     * A null continuation leaves the original world in place; otherwise the continuation's world
     * is used.
     */
    public static LevelAccessor resolveContinuationWorld(LevelAccessor original,
                                                         JjcDomainInteriorContinuationContract continuation) {
        return continuation == null ? original : continuation.world();
    }

    /**
     * Follows the world resolver's rule for the entity.
     */
    public static Entity resolveContinuationEntity(Entity original,
                                                   JjcDomainInteriorContinuationContract continuation) {
        return continuation == null ? original : continuation.entity();
    }

    /**
     * DomainRadius.current receives the entity and the procedure's radius, and its answer is used
     * as the current radius.
     */
    public static double resolveCurrentRadius(Entity entity, double original) {
        return DomainRadius.current(entity, original);
    }

    public static Entity createDomainSceneEntity(EntityType<?> entityType, ServerLevel level, CompoundTag tag,
                                                 Consumer<Entity> onSpawn, BlockPos spawnPos, MobSpawnType spawnType,
                                                 boolean alignToSpawn, boolean secondaryArgument,
                                                 Operation<Entity> original) {
        DomainSceneContinuation.SceneSpawnTarget target = DomainSceneContinuation.resolveSpawn(level, spawnPos,
                DomainSceneContinuation.active());
        // When the target is suppressed, null is returned and nothing is created; otherwise the
        // wrapped create runs in the target's level at the target's position with all other
        // arguments as given.
        return target.suppressed() ? null
                : original.call(entityType, target.level(), tag, onSpawn, target.pos(), spawnType, alignToSpawn,
                secondaryArgument);
    }

    public static boolean addDomainSceneEntity(ServerLevel level, Entity entity, Operation<Boolean> original) {
        JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.active();
        // The entity is aligned to the continuation before its add level is chosen, even if the
        // add is then refused.
        DomainSceneContinuation.alignVisual(entity, continuation);
        ServerLevel addLevel = DomainSceneContinuation.resolveAddLevel(level, entity, continuation);
        // With no add level the entity is not added and false is returned; a level other than the
        // original adds it through m_7967_, and only the original level goes through the wrapped
        // call.
        if (addLevel == null) return false;
        if (addLevel != level) return addLevel.m_7967_(entity);
        return original.call(level, entity);
    }
}
