/*
 * Wrapper bodies for one domain procedure that redirect its world, entity, radius, particles,
 * spawns and entity additions through a domain continuation. After barrier creation the
 * continuation is kept both in the caller's LocalRef and as the static active context of
 * DomainSceneContinuation. The world and entity resolvers take it as an argument, while the
 * particle, spawn and add wrappers read it back through active(); clearContinuationContext resets
 * that context.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.barrier.de.DomainSceneContinuation;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class CeremonialSeaOfLightProcedureAdapter {
    private CeremonialSeaOfLightProcedureAdapter() {
    }

    public static void clearContinuationContext() {
        DomainSceneContinuation.clear();
    }

    public static void runBarrierCreateAndResolveInteriorContinuation(LevelAccessor world, double x, double y, double z,
                                                                      Entity entity, Operation<Void> original,
                                                                      LocalRef<JjcDomainInteriorContinuationContract> continuationRef) {
        // The wrapped barrier creation completes before the continuation lookup, which therefore
        // runs against the world after creation.
        original.call(world, x, y, z, entity);
        JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.continueAfterBarrierCreate(world, entity);
        // The continuation, possibly null, is stored in the caller's local and then as the shared
        // active context.
        continuationRef.set(continuation);
        DomainSceneContinuation.set(continuation);
    }

    /**
     * The original world is kept when there is no continuation; otherwise the continuation's world
     * takes its place.
     */
    public static LevelAccessor resolveContinuationWorld(LevelAccessor original,
                                                         JjcDomainInteriorContinuationContract continuation) {
        return continuation == null ? original : continuation.world();
    }

    /**
     * The entity follows the same rule as the world.
     */
    public static Entity resolveContinuationEntity(Entity original,
                                                   JjcDomainInteriorContinuationContract continuation) {
        return continuation == null ? original : continuation.entity();
    }

    /**
     * The entity and the procedure's radius go to DomainRadius.current, whose result serves as the
     * current radius.
     */
    public static double resolveCurrentRadius(Entity entity, double original) {
        return DomainRadius.current(entity, original);
    }

    public static int sendSceneParticles(ServerLevel level, ParticleOptions particle,
                                         double x, double y, double z, int count,
                                         double dx, double dy, double dz, double speed,
                                         Operation<Integer> original) {
        // The requested position is kept as a Vec3 so that the resolved position can be compared
        // with it.
        Vec3 originalPos = new Vec3(x, y, z);
        DomainSceneContinuation.SceneParticleTarget target = DomainSceneContinuation.resolveParticle(
                level,
                originalPos,
                DomainSceneContinuation.active()
        );
        // Suppressed particles are not sent, and a count of 0 is returned.
        if (target.suppressed()) return 0;
        // Only the same level object together with an equal position lets the wrapped call run; a
        // position moved from (0, 64, 0) to (8, 70, 8) in the same level, for example, is sent
        // through the target level's m_8767_ with the same particle, count, spread and speed.
        return target.level() == level && target.pos().equals(originalPos)
                ? original.call(level, particle, x, y, z, count, dx, dy, dz, speed)
                : target.level().m_8767_(particle, target.pos().f_82479_, target.pos().f_82480_, target.pos().f_82481_,
                count, dx, dy, dz, speed);
    }

    public static Entity createDomainSceneEntity(EntityType<?> entityType, ServerLevel level, CompoundTag tag,
                                                 Consumer<Entity> onSpawn, BlockPos spawnPos, MobSpawnType spawnType,
                                                 boolean alignToSpawn, boolean secondaryArgument,
                                                 Operation<Entity> original) {
        DomainSceneContinuation.SceneSpawnTarget target = DomainSceneContinuation.resolveSpawn(level, spawnPos,
                DomainSceneContinuation.active());
        // A suppressed target yields null and no entity; otherwise the wrapped create runs with
        // the target's level and position, and every other argument is passed through.
        return target.suppressed() ? null
                : original.call(entityType, target.level(), tag, onSpawn, target.pos(), spawnType, alignToSpawn,
                secondaryArgument);
    }

    public static boolean addDomainSceneEntity(ServerLevel level, Entity entity, Operation<Boolean> original) {
        JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.active();
        // Alignment to the continuation comes before the add level is chosen and happens even when
        // the add is refused.
        DomainSceneContinuation.alignVisual(entity, continuation);
        ServerLevel addLevel = DomainSceneContinuation.resolveAddLevel(level, entity, continuation);
        // A null level drops the entity and returns false; a different level receives it through
        // m_7967_, and only the original level uses the wrapped call.
        if (addLevel == null) return false;
        if (addLevel != level) return addLevel.m_7967_(entity);
        return original.call(level, entity);
    }
}
