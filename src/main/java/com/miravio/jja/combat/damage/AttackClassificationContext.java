/*
 * Routes every classification query to one static Access implementation supplied by install, so
 * attack classification can ask about entities without depending on the code that answers. The
 * only answer derived here rather than passed through is hasPhysicalGifted, which is built from
 * the amplifier query.
 */
package com.miravio.jja.combat.damage;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Install-once access to the state used by attack classification. Fails fast if absent. */
public final class AttackClassificationContext {
    /**
     * Null until install runs; a later install replaces it.
     */
    private static Access access;

    private AttackClassificationContext() {}

    public static void install(Access value) {
        access = Objects.requireNonNull(value, "access");
    }

    public static boolean isSlashEntity(@Nullable Entity entity) {
        return access().isSlashEntity(entity);
    }

    public static boolean hasSlashWeapon(LivingEntity entity) {
        return access().hasSlashWeapon(entity);
    }

    public static boolean isNonTechniqueEnergyWaveSource(Entity entity, int skillId) {
        return access().isNonTechniqueEnergyWaveSource(entity, skillId);
    }

    public static boolean isRikaPureLoveSource(Entity entity) {
        return access().isRikaPureLoveSource(entity);
    }

    public static boolean isHanamiWoodSource(@Nullable Entity entity) {
        return access().isHanamiWoodSource(entity);
    }

    /**
     * SlashBlockBreakRules treats a result of 1 as the mode whose projectiles keep their original
     * block damage.
     */
    public static int projectileSlashMode(Entity entity) {
        return access().projectileSlashMode(entity);
    }

    public static int physicalGiftedAmplifier(LivingEntity entity) {
        return access().physicalGiftedAmplifier(entity);
    }

    /**
     * Any amplifier of 0 or more counts as having the trait, so amplifier 0 gives true and -1
     * gives false.
     */
    public static boolean hasPhysicalGifted(LivingEntity entity) {
        return physicalGiftedAmplifier(entity) >= 0;
    }

    /**
     * Every public query goes through here, so a missing install surfaces as IllegalStateException
     * on first use.
     */
    private static Access access() {
        if (access == null) {
            throw new IllegalStateException("AttackClassificationContext has not been installed");
        }
        return access;
    }

    /** Source-level facts consumed by {@link AttackDamageClassification}. */
    public interface Access {
        boolean isSlashEntity(@Nullable Entity entity);

        boolean hasSlashWeapon(LivingEntity entity);

        boolean isNonTechniqueEnergyWaveSource(Entity entity, int skillId);

        boolean isRikaPureLoveSource(Entity entity);

        boolean isHanamiWoodSource(@Nullable Entity entity);

        int projectileSlashMode(Entity entity);

        int physicalGiftedAmplifier(LivingEntity entity);
    }
}
