/*
 * Holds one installable predicate that decides whether an entity's death is suspended. The default
 * says never; a null entity returns false without consulting it.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;

public final class BodyFatalityPolicy {
    private static Predicate<LivingEntity> deathSuspended = entity -> false;

    private BodyFatalityPolicy() {}

    public static void installDeathSuspension(Predicate<LivingEntity> predicate) {
        deathSuspended = Objects.requireNonNull(predicate);
    }

    public static boolean isDeathSuspended(LivingEntity entity) {
        return entity != null && deathSuspended.test(entity);
    }
}
