/*
 * Builds mob effect instances for each Kind through a replaceable function. By default,
 * RED_FLOWING_SCALE gets a RedFlowingScaleMobEffect, and every other kind gets a plain MobEffect
 * subclass built from that kind's category and int. install swaps in a different function for all
 * later create calls.
 */
package com.miravio.jja.jujutsu.ct.effect;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class JjaMobEffectFactory {
    /**
     * Volatile, so a function installed on one thread is seen by create on another.
     */
    private static volatile Function<Kind, MobEffect> factory = JjaMobEffectFactory::createCommon;

    private JjaMobEffectFactory() {
    }

    public static void install(Function<Kind, MobEffect> clientFactory) {
        factory = Objects.requireNonNull(clientFactory, "clientFactory");
    }

    public static MobEffect create(Kind kind) {
        // A null kind throws before the function runs, so an installed function never receives
        // null.
        return factory.apply(Objects.requireNonNull(kind, "kind"));
    }

    private static MobEffect createCommon(Kind kind) {
        // RedFlowingScaleMobEffect sets its own category and int, which match this constant's
        // values.
        return kind == Kind.RED_FLOWING_SCALE
                ? new RedFlowingScaleMobEffect()
                : new ConfiguredMobEffect(kind.category(), kind.color());
    }

    public enum Kind {
        TELEPORT(MobEffectCategory.HARMFUL, 0x455A70),
        DOLL(MobEffectCategory.HARMFUL, 0x8A6A4A),
        RIKA(MobEffectCategory.HARMFUL, 0x5E4B72),
        SUKUNA_SUPPRESSION(MobEffectCategory.HARMFUL, 0xF07A22),
        RED_FLOWING_SCALE(MobEffectCategory.BENEFICIAL, 0x660000);

        private final MobEffectCategory category;
        private final int color;

        Kind(MobEffectCategory category, int color) {
            this.category = category;
            this.color = color;
        }

        public MobEffectCategory category() {
            return category;
        }

        public int color() {
            return color;
        }
    }

    private static final class ConfiguredMobEffect extends MobEffect {
        private ConfiguredMobEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }
}
