/*
 * Wraps AttackOriginPersistence with null handling and with conversion between
 * JjaTechniqueAttackOrigin values and their stored IDs. Writes stamp a creation value taken from
 * the entity's level, and restore with a null snapshot clears the entity instead of restoring.
 */
package com.miravio.jja.combat.damage;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

final class AttackOriginStore {
    private AttackOriginStore() {
    }

    public static JjaTechniqueAttackOrigin origin(@Nullable Entity entity) {
        return JjaTechniqueAttackOrigin.fromId(AttackOriginPersistence.originId(entity));
    }

    public static int skillId(@Nullable Entity entity) {
        return AttackOriginPersistence.skillId(entity);
    }

    public static boolean hasSkillId(@Nullable Entity entity) {
        return AttackOriginPersistence.hasSkillId(entity);
    }

    public static long createdAt(@Nullable Entity entity) {
        return AttackOriginPersistence.createdAt(entity);
    }

    @Nullable
    public static UUID ownerUuid(@Nullable Entity entity) {
        return AttackOriginPersistence.ownerUuid(entity);
    }

    /**
     * Nothing is written for a null entity or a null or UNKNOWN origin, so UNKNOWN is never
     * persisted and any existing origin stays as it was; clear is the way to remove it.
     */
    public static void write(@Nullable Entity entity, JjaTechniqueAttackOrigin origin, int skillId, @Nullable UUID ownerUuid) {
        if (entity == null || origin == null || origin == JjaTechniqueAttackOrigin.UNKNOWN) {
            return;
        }
        AttackOriginPersistence.write(entity, origin.id(), skillId, ownerUuid, entity.m_9236_().m_46467_());
    }

    public static void clear(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        AttackOriginPersistence.clear(entity);
    }

    /**
     * Passes a null entity straight through to the installed Access, unlike write, clear and
     * restore, which stop at null here.
     */
    public static AttackOriginPersistence.Snapshot capture(@Nullable Entity entity) {
        return AttackOriginPersistence.capture(entity);
    }

    public static void restore(@Nullable Entity entity, @Nullable AttackOriginPersistence.Snapshot snapshot) {
        if (entity == null) {
            return;
        }
        if (snapshot == null) {
            clear(entity);
        } else {
            AttackOriginPersistence.restore(entity, snapshot);
        }
    }
}
