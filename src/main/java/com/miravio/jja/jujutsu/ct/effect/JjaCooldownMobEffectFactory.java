/*
 * Builds the cooldown and related mob effects for each Kind through a replaceable factory
 * function. By default, createCommon builds the plain effect classes. install swaps in another
 * function, so create calls made after install use it, while effects created earlier keep their
 * classes.
 */
package com.miravio.jja.jujutsu.ct.effect;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.world.effect.MobEffect;

public final class JjaCooldownMobEffectFactory {
    /**
     * volatile, so a factory installed on one thread is seen by create calls on other threads.
     */
    private static volatile Function<Kind, MobEffect> factory = JjaCooldownMobEffectFactory::createCommon;

    private JjaCooldownMobEffectFactory() {
    }

    public static void install(Function<Kind, MobEffect> clientFactory) {
        // A null factory is refused here, so create never dereferences null.
        factory = Objects.requireNonNull(clientFactory, "clientFactory");
    }

    public static MobEffect create(Kind kind) {
        return factory.apply(Objects.requireNonNull(kind, "kind"));
    }

    private static MobEffect createCommon(Kind kind) {
        // The switch expression has no default branch, so adding a Kind constant without a case
        // here fails to compile.
        return switch (kind) {
            case TELEPORT -> new TeleportCooldownMobEffect();
            case DOLL -> new DollCooldownMobEffect();
            case RIKA -> new RikaCooldownMobEffect();
            case SUKUNA_SUPPRESSION -> new SukunaSuppressionMobEffect();
            case RED_FLOWING_SCALE -> new RedFlowingScaleMobEffect();
        };
    }

    public enum Kind {
        TELEPORT,
        DOLL,
        RIKA,
        SUKUNA_SUPPRESSION,
        RED_FLOWING_SCALE
    }
}
