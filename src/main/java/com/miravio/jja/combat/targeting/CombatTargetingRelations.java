/*
 * Forwards entity-relationship and targeting queries (owner chains, owner and target UUIDs, friend
 * numbers, target assignment, UUID resolution, PvP and mob classification) to one Access
 * implementation held in a static field. Callers must call install before any other method,
 * because until then every forwarding method throws IllegalStateException through the private
 * access() guard. The class adds no logic of its own, so each result, including how null entities
 * are handled, comes from whichever Access was installed.
 */
package com.miravio.jja.combat.targeting;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class CombatTargetingRelations {

    /**
     * Set only by install; a later install call replaces the earlier implementation.
     */
    private static Access access;

    private CombatTargetingRelations() {
    }

    /**
     * Rejects null with a NullPointerException naming "access", so once installed the field never
     * goes back to null.
     */
    public static void install(Access value) {
        access = Objects.requireNonNull(value, "access");
    }

    @Nullable
    public static Entity rootOwner(LevelAccessor world, @Nullable Entity entity) {
        return access().rootOwner(world, entity);
    }

    @Nullable
    public static Entity rootLivingOwner(LevelAccessor world, @Nullable Entity entity) {
        return access().rootLivingOwner(world, entity);
    }

    public static String ownerUuid(@Nullable Entity entity) {
        return access().ownerUuid(entity);
    }

    public static double friendNumber(@Nullable Entity entity) {
        return access().friendNumber(entity);
    }

    public static double friendWorkerNumber(@Nullable Entity entity) {
        return access().friendWorkerNumber(entity);
    }

    public static String targetUuid(@Nullable Entity entity) {
        return access().targetUuid(entity);
    }

    public static double targetCount(@Nullable Entity entity) {
        return access().targetCount(entity);
    }

    /**
     * minimumTicks is passed through unchanged; DamageAttributionTargetingService calls this with
     * 20.0.
     */
    public static void assignTarget(Entity entity, LivingEntity target, double minimumTicks) {
        access().assignTarget(entity, target, minimumTicks);
    }

    @Nullable
    public static Entity resolve(LevelAccessor world, String uuid) {
        return access().resolve(world, uuid);
    }

    public static boolean supportsOwnedSummonRecovery(Entity entity) {
        return access().supportsOwnedSummonRecovery(entity);
    }

    public static boolean shouldBlockDisguisedNaturalTarget(LevelAccessor world, Entity attacker,
            @Nullable Entity target) {
        return access().shouldBlockDisguisedNaturalTarget(world, attacker, target);
    }

    public static boolean isPvpEnabled(LevelAccessor world) {
        return access().isPvpEnabled(world);
    }

    public static boolean isBodyPartDrop(@Nullable Entity entity) {
        return access().isBodyPartDrop(entity);
    }

    public static boolean isJujutsuCraftCombatMob(@Nullable Entity entity) {
        return access().isJujutsuCraftCombatMob(entity);
    }

    /**
     * Shared guard for every public method, so a missing install shows up as IllegalStateException
     * rather than a NullPointerException inside a caller.
     */
    private static Access access() {
        if (access == null) {
            throw new IllegalStateException("CombatTargetingRelations has not been installed");
        }
        return access;
    }

    public interface Access {
        @Nullable
        Entity rootOwner(LevelAccessor world, @Nullable Entity entity);

        @Nullable
        Entity rootLivingOwner(LevelAccessor world, @Nullable Entity entity);

        String ownerUuid(@Nullable Entity entity);

        double friendNumber(@Nullable Entity entity);

        double friendWorkerNumber(@Nullable Entity entity);

        String targetUuid(@Nullable Entity entity);

        double targetCount(@Nullable Entity entity);

        void assignTarget(Entity entity, LivingEntity target, double minimumTicks);

        @Nullable
        Entity resolve(LevelAccessor world, String uuid);

        boolean supportsOwnedSummonRecovery(Entity entity);

        boolean shouldBlockDisguisedNaturalTarget(LevelAccessor world, Entity attacker, @Nullable Entity target);

        boolean isPvpEnabled(LevelAccessor world);

        boolean isBodyPartDrop(@Nullable Entity entity);

        boolean isJujutsuCraftCombatMob(@Nullable Entity entity);
    }
}
