/*
 * Holds the replaceable action that RedFlowingScaleMobEffect runs through applyActiveTick. It does
 * nothing until install sets an action, and install rejects null.
 */
package com.miravio.jja.jujutsu.ct.effect;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;

public final class RedFlowingScaleRuntime {
    private static Consumer<LivingEntity> activeTick = entity -> {
    };

    private RedFlowingScaleRuntime() {
    }

    public static void install(Consumer<LivingEntity> implementation) {
        activeTick = Objects.requireNonNull(implementation, "implementation");
    }

    static void applyActiveTick(LivingEntity entity) {
        activeTick.accept(entity);
    }
}
