/*
 * Answers blindfold and summon-enhancement feature checks through a replaceable Access. The
 * default Access answers false to both, so the checks are off until install supplies another
 * implementation.
 */
package com.miravio.jja.jujutsu.ce;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CEParticleFeatures {
    private static Access access = new Access() {
        @Override
        public boolean hasBlindfoldEquipped(LivingEntity entity) {
            return false;
        }

        @Override
        public boolean hasSummonEnhancement(Entity entity) {
            return false;
        }
    };

    private CEParticleFeatures() {
    }

    public static void install(Access value) {
        access = Objects.requireNonNull(value, "value");
    }

    /**
     * Both checks return false for a null entity before consulting the Access, so implementations
     * only receive non-null entities.
     */
    static boolean hasBlindfoldEquipped(@Nullable LivingEntity entity) {
        return entity != null && access.hasBlindfoldEquipped(entity);
    }

    static boolean hasSummonEnhancement(@Nullable Entity entity) {
        return entity != null && access.hasSummonEnhancement(entity);
    }

    public interface Access {
        boolean hasBlindfoldEquipped(LivingEntity entity);

        boolean hasSummonEnhancement(Entity entity);
    }
}
