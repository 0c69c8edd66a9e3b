/*
 * Routes origin queries to one static Access supplied by install. Those queries cover the current
 * skill as an int id or a double, the physical-attack flag, the root living owner and the owner
 * UUID string. Every query throws IllegalStateException until install runs, and a later install
 * replaces the earlier Access.
 */
package com.miravio.jja.combat.damage;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Install-once capabilities required by origin resolution and attack classification. */
public final class AttackOriginContext {
    private static Access access;

    private AttackOriginContext() {}

    public static void install(Access value) {
        access = Objects.requireNonNull(value, "access");
    }

    public static int currentSkillId(@Nullable Entity entity) {
        return access().currentSkillId(entity);
    }

    public static double currentSkill(@Nullable Entity entity) {
        return access().currentSkill(entity);
    }

    public static boolean isPhysicalAttack(@Nullable Entity entity) {
        return access().isPhysicalAttack(entity);
    }

    /**
     * May return null; the classification code treats null, or the entity itself, as having no
     * separate owner to check.
     */
    @Nullable
    public static Entity rootLivingOwner(@Nullable Entity entity) {
        return access().rootLivingOwner(entity);
    }

    /**
     * Unlike the other queries, this one has no null annotation and returns the owner UUID as a
     * String rather than a UUID.
     */
    public static String ownerUuid(Entity entity) {
        return access().ownerUuid(entity);
    }

    private static Access access() {
        if (access == null) {
            throw new IllegalStateException("AttackOriginContext has not been installed");
        }
        return access;
    }

    /** Capabilities supplied through {@link #install(Access)}. */
    public interface Access {
        int currentSkillId(@Nullable Entity entity);

        double currentSkill(@Nullable Entity entity);

        boolean isPhysicalAttack(@Nullable Entity entity);

        @Nullable
        Entity rootLivingOwner(@Nullable Entity entity);

        String ownerUuid(Entity entity);
    }
}
