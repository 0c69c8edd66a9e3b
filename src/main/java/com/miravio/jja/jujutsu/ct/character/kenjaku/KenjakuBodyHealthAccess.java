/*
 * Holds one installed Access implementation in a static field and forwards each static call to it
 * unchanged. install must run before any other method; until then installedAccess throws
 * NullPointerException with a message. A later install replaces the earlier implementation.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import java.util.Objects;

import net.minecraft.world.entity.LivingEntity;

/**
 * Installable access point for body-health behavior.
 */
public final class KenjakuBodyHealthAccess {
    /**
     * Volatile, so an implementation installed on one thread is visible to callers on other
     * threads.
     */
    private static volatile Access access;

    private KenjakuBodyHealthAccess() {
    }

    public static void install(Access value) {
        access = Objects.requireNonNull(value, "access");
    }

    public static boolean isHumanEntityTypeId(String entityTypeId) {
        return installedAccess().isHumanEntityTypeId(entityTypeId);
    }

    public static boolean isSukunaFushiguroPerfectMode(LivingEntity entity) {
        return installedAccess().isSukunaFushiguroPerfectMode(entity);
    }

    public static float effectiveHealth(LivingEntity entity) {
        return installedAccess().effectiveHealth(entity);
    }

    public static float effectiveMaxHealth(LivingEntity entity) {
        return installedAccess().effectiveMaxHealth(entity);
    }

    public static boolean setAllPartsHealth(LivingEntity entity, float health) {
        return installedAccess().setAllPartsHealth(entity, health);
    }

    public static void clearAllEffectsPreservingDamageModel(LivingEntity entity) {
        installedAccess().clearAllEffectsPreservingDamageModel(entity);
    }

    /**
     * Every forwarding method goes through this check, so none of them falls back to a default
     * before install.
     */
    private static Access installedAccess() {
        return Objects.requireNonNull(access, "Kenjaku body-health access has not been installed");
    }

    public interface Access {
        boolean isHumanEntityTypeId(String entityTypeId);

        boolean isSukunaFushiguroPerfectMode(LivingEntity entity);

        float effectiveHealth(LivingEntity entity);

        float effectiveMaxHealth(LivingEntity entity);

        boolean setAllPartsHealth(LivingEntity entity, float health);

        void clearAllEffectsPreservingDamageModel(LivingEntity entity);
    }
}
