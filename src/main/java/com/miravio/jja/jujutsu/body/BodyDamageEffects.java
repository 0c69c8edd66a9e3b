/*
 * Routes body-damage notifications (core depletion and visible health changes) and the core-death
 * suspension query to one installable Operations implementation. Before install, Operations.NONE
 * ignores both notifications and reports that core death is not suspended. install replaces the
 * implementation for every later call and rejects null with a NullPointerException naming the
 * parameter.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Objects;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class BodyDamageEffects {
    /**
     * Starts as NONE, so every forwarder works before install runs.
     */
    private static Operations operations = Operations.NONE;

    private BodyDamageEffects() {}

    public static void install(Operations installedOperations) {
        operations = Objects.requireNonNull(installedOperations, "installedOperations");
    }

    public static void onCoreDepleted(LivingEntity entity, DamageSource source) {
        operations.onCoreDepleted(entity, source);
    }

    public static void onVisibleHealthChanged(LivingEntity entity, float previousHealth, float currentHealth) {
        operations.onVisibleHealthChanged(entity, previousHealth, currentHealth);
    }

    /**
     * The answer comes entirely from the installed Operations; under NONE it is always false.
     */
    public static boolean suspendsCoreDeath(LivingEntity entity) {
        return operations.suspendsCoreDeath(entity);
    }

    public interface Operations {
        void onCoreDepleted(LivingEntity entity, DamageSource source);

        void onVisibleHealthChanged(LivingEntity entity, float previousHealth, float currentHealth);

        boolean suspendsCoreDeath(LivingEntity entity);

        /**
         * Default that does nothing, used until install replaces it.
         */
        Operations NONE = new Operations() {
            @Override
            public void onCoreDepleted(LivingEntity entity, DamageSource source) {}

            @Override
            public void onVisibleHealthChanged(LivingEntity entity, float previousHealth, float currentHealth) {}

            @Override
            public boolean suspendsCoreDeath(LivingEntity entity) {
                return false;
            }
        };
    }
}
