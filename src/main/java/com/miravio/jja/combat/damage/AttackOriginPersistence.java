/*
 * Holds one installed Access implementation in a static field and forwards every read, write,
 * clear, capture and restore call for an entity's attack-origin data to it. Nothing is stored
 * here; the Access decides how origin ID, skill ID, owner UUID and creation time live on the
 * entity. install must run before any other call, because each forwarding method goes through
 * access(), which throws IllegalStateException until then.
 */
package com.miravio.jja.combat.damage;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Install-only access seam for persisting attack origin data on entities.
 */
public final class AttackOriginPersistence {
    /**
     * Null until install runs; a later install replaces the earlier value.
     */
    private static Access access;

    private AttackOriginPersistence() {
    }

    /**
     * Rejects null with NullPointerException before assigning, so a failed install leaves the
     * previous value in place.
     */
    public static void install(Access value) {
        access = Objects.requireNonNull(value, "access");
    }

    public static String originId(@Nullable Entity entity) {
        return access().originId(entity);
    }

    public static int skillId(@Nullable Entity entity) {
        return access().skillId(entity);
    }

    public static boolean hasSkillId(@Nullable Entity entity) {
        return access().hasSkillId(entity);
    }

    public static long createdAt(@Nullable Entity entity) {
        return access().createdAt(entity);
    }

    @Nullable
    public static UUID ownerUuid(@Nullable Entity entity) {
        return access().ownerUuid(entity);
    }

    public static void write(Entity entity, String originId, int skillId, @Nullable UUID ownerUuid, long createdAt) {
        access().write(entity, originId, skillId, ownerUuid, createdAt);
    }

    public static void clear(Entity entity) {
        access().clear(entity);
    }

    public static Snapshot capture(@Nullable Entity entity) {
        return access().capture(entity);
    }

    public static void restore(Entity entity, Snapshot snapshot) {
        access().restore(entity, snapshot);
    }

    private static Access access() {
        if (access == null) {
            throw new IllegalStateException("AttackOriginPersistence has not been installed");
        }
        return access;
    }

    /**
     * Each value is paired with a presence flag, so restoring a snapshot can tell an absent field
     * from one stored with a default value. originId must be non-null, while ownerUuid may be
     * null.
     */
    public record Snapshot(
            boolean originPresent,
            String originId,
            boolean skillIdPresent,
            int skillId,
            boolean ownerPresent,
            @Nullable UUID ownerUuid,
            boolean createdAtPresent,
            long createdAt) {
        public Snapshot {
            Objects.requireNonNull(originId, "originId");
        }
    }

    public interface Access {
        String originId(@Nullable Entity entity);

        int skillId(@Nullable Entity entity);

        boolean hasSkillId(@Nullable Entity entity);

        long createdAt(@Nullable Entity entity);

        @Nullable
        UUID ownerUuid(@Nullable Entity entity);

        void write(Entity entity, String originId, int skillId, @Nullable UUID ownerUuid, long createdAt);

        void clear(Entity entity);

        Snapshot capture(@Nullable Entity entity);

        void restore(Entity entity, Snapshot snapshot);
    }
}
