/*
 * Holds a replaceable test for whether a living entity counts as effectively at full health. The
 * default is true when m_21223_() is at least m_21233_().
 */
package com.miravio.jja.jujutsu.ce;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;

public final class CEHealthState {
    private static Predicate<LivingEntity> effectivelyFull = entity -> entity.m_21223_() >= entity.m_21233_();

    private CEHealthState() {
    }

    public static void installEffectivelyFullTest(Predicate<LivingEntity> value) {
        effectivelyFull = Objects.requireNonNull(value, "value");
    }

    /**
     * The null check runs first, so installed predicates never see a null entity.
     */
    static boolean isEffectivelyFull(LivingEntity entity) {
        return entity != null && effectivelyFull.test(entity);
    }
}
