/*
 * Holds a replaceable usable-arm count per entity, defaulting to two until install replaces it.
 */
package com.miravio.jja.jujutsu.barrier.antidomain;

import java.util.Objects;
import java.util.function.ToIntFunction;

import net.minecraft.world.entity.LivingEntity;

public final class AntiDomainHandAvailability {
    private static ToIntFunction<LivingEntity> usableArmCount = (LivingEntity entity) -> 2;

    private AntiDomainHandAvailability() {
    }

    public static void install(ToIntFunction<LivingEntity> value) {
        usableArmCount = Objects.requireNonNull(value, "value");
    }

    static int usableArmCount(LivingEntity entity) {
        // A null entity counts zero arms, and negative installed results clamp to zero, so callers
        // only see non-negative counts.
        return entity == null ? 0 : Math.max(usableArmCount.applyAsInt(entity), 0);
    }
}
