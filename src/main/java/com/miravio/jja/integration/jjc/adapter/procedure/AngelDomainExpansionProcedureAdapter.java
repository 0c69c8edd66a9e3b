/*
 * Wrapper bodies for one domain procedure that redirect its world, entity, radius, spawns and
 * entity additions through a domain continuation. The continuation found after barrier creation is
 * stored both in the caller's LocalRef and as the static active context of
 * DomainSceneContinuation. The world and entity resolvers take it as an argument, while the spawn
 * and add wrappers read it back through active(); clearContinuationContext resets that context.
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

public final class AngelDomainExpansionProcedureAdapter {
    private AngelDomainExpansionProcedureAdapter() {
    }

    public static void clearContinuationContext() {
        DomainSceneContinuation.clear();
    }

    public static void runBarrierCreateAndResolveInteriorContinuation(LevelAccessor world, double x, double y, double z,
                                                                      Entity entity, Operation<Void> original,
                                                                      LocalRef<JjcDomainInteriorContinuationContract> continuationRef) {
        // The wrapped barrier creation completes before the continuation lookup, so the lookup
        // runs against the world as it stands after creation.
        original.call(world, x, y, z, entity);
        JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.continueAfterBarrierCreate(world, entity);
        // Whatever is found, null included, is written first to the caller's local and then to the
        // shared context.
        continuationRef.set(continuation);
        DomainSceneContinuation.set(continuation);
    }

    /**
     * Without a continuation the original world stands; with one, the continuation's world
     * replaces it.
     */
    public static LevelAccessor resolveContinuationWorld(LevelAccessor original,
                                                         JjcDomainInteriorContinuationContract continuation) {
        return continuation == null ? original : continuation.world();
    }

    /**
     * The same rule as the world resolver, applied to the entity.
     */
    public static Entity resolveContinuationEntity(Entity original,
                                                   JjcDomainInteriorContinuationContract continuation) {
        return continuation == null ? original : continuation.entity();
    }

    /**
     * The procedure's own radius is passed along with the entity to DomainRadius.current, and its
     * result replaces that radius.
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
        // A suppressed target spawns nothing and returns null to the procedure; otherwise the
        // wrapped create runs with the target's level and position, and every other argument is
        // unchanged.
        return target.suppressed() ? null
                : original.call(entityType, target.level(), tag, onSpawn, target.pos(), spawnType, alignToSpawn,
                secondaryArgument);
    }

    public static boolean addDomainSceneEntity(ServerLevel level, Entity entity, Operation<Boolean> original) {
        JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.active();
        // Visual alignment happens before the add level is chosen, so it applies even when the add
        // is then refused.
        DomainSceneContinuation.alignVisual(entity, continuation);
        ServerLevel addLevel = DomainSceneContinuation.resolveAddLevel(level, entity, continuation);
        // A null level means no add, so the entity is dropped and false returned; a different
        // level takes the entity through its own m_7967_, and only the same level uses the wrapped
        // call.
        if (addLevel == null) return false;
        if (addLevel != level) return addLevel.m_7967_(entity);
        return original.call(level, entity);
    }
}
