/*
 * Holds one globally installed Access implementation, through which the soul code reads
 * advancement progress, effective main-hand items and effective health. install must run before
 * any static accessor is called, because each accessor throws IllegalStateException while nothing
 * is installed. Calling install again replaces the earlier Access.
 */
package com.miravio.jja.jujutsu.soul;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class SoulEnvironment {
    /**
     * Null until install is called; every accessor reads it through access().
     */
    private static Access access;

    private SoulEnvironment() {
    }

    public static void install(Access value) {
        // A null argument throws NullPointerException with the message "value", so once set the
        // field never goes back to null.
        access = Objects.requireNonNull(value, "value");
    }

    public static boolean hasObservationAdvancement(ServerPlayer player) {
        return access().hasObservationAdvancement(player);
    }

    public static boolean hasEffectiveMainHandMatching(LivingEntity entity, Predicate<ItemStack> predicate) {
        return access().hasEffectiveMainHandMatching(entity, predicate);
    }

    public static float effectiveHealth(LivingEntity entity) {
        return access().effectiveHealth(entity);
    }

    public static float effectiveMaxHealth(LivingEntity entity) {
        return access().effectiveMaxHealth(entity);
    }

    private static Access access() {
        if (access == null) {
            throw new IllegalStateException("SoulEnvironment has not been installed");
        }
        return access;
    }

    /**
     * The soul code uses effectiveMaxHealth to cap recorded conditions, and both health methods to
     * compute heal ceilings and limits.
     */
    public interface Access {
        boolean hasObservationAdvancement(ServerPlayer player);

        boolean hasEffectiveMainHandMatching(LivingEntity entity, Predicate<ItemStack> predicate);

        float effectiveHealth(LivingEntity entity);

        float effectiveMaxHealth(LivingEntity entity);
    }
}
