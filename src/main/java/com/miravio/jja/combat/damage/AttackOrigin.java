/*
 * Public facade over technique attack origin handling. Resolution, skill-id and physical-damage
 * queries, spawn propagation and the Kenjaku takeover check go to AttackOriginResolver. Direct
 * reads and writes of the stored origin, owner UUID and snapshots go to AttackOriginStore.
 */
package com.miravio.jja.combat.damage;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/** Public access to technique attack origin state. */
public final class AttackOrigin {
    private AttackOrigin() {}

    /**
     * Goes through AttackOriginResolver, unlike storedOrigin, which returns what AttackOriginStore
     * holds for the entity.
     */
    public static JjaTechniqueAttackOrigin resolve(@Nullable Entity entity) {
        return AttackOriginResolver.resolve(entity);
    }

    public static int skillId(@Nullable Entity entity) {
        return AttackOriginResolver.skillId(entity);
    }

    public static boolean isPhysicalDamage(@Nullable Entity entity) {
        return AttackOriginResolver.isPhysicalDamage(entity);
    }

    /**
     * Passes the source, the spawned entity and whether the source has a technique to
     * AttackOriginResolver.
     */
    public static void writeSpawned(
            @Nullable Entity source,
            @Nullable Entity spawned,
            boolean sourceHasTechnique) {
        AttackOriginResolver.writeSpawned(source, spawned, sourceHasTechnique);
    }

    public static boolean canMarkKenjakuTakeoverBody(
            @Nullable Entity attacker, @Nullable DamageSource source) {
        return AttackOriginResolver.canMarkKenjakuTakeoverBody(attacker, source);
    }

    public static JjaTechniqueAttackOrigin storedOrigin(@Nullable Entity entity) {
        return AttackOriginStore.origin(entity);
    }

    @Nullable
    public static UUID ownerUuid(@Nullable Entity entity) {
        return AttackOriginStore.ownerUuid(entity);
    }

    public static void write(
            @Nullable Entity entity,
            JjaTechniqueAttackOrigin origin,
            int skillId,
            @Nullable UUID ownerUuid) {
        AttackOriginStore.write(entity, origin, skillId, ownerUuid);
    }

    public static void clear(@Nullable Entity entity) {
        AttackOriginStore.clear(entity);
    }

    /**
     * Returns a snapshot of the entity's stored origin state that can later be handed to restore,
     * which also accepts a null snapshot.
     */
    public static AttackOriginPersistence.Snapshot capture(@Nullable Entity entity) {
        return AttackOriginStore.capture(entity);
    }

    public static void restore(
            @Nullable Entity entity, @Nullable AttackOriginPersistence.Snapshot snapshot) {
        AttackOriginStore.restore(entity, snapshot);
    }
}
