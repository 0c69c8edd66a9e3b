/*
 * Holds public, reassignable suppliers for the five effects, plus helpers that build fresh effect
 * instances through JjaMobEffectFactory. Each supplier throws an IllegalStateException naming its
 * id until install replaces it, so reading an effect before registration fails right away instead
 * of yielding null.
 */
package com.miravio.jja.jujutsu.ct.effect;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffect;

public final class JjaMobEffects {
    public static Supplier<MobEffect> COOLDOWN_TIME_TELEPORT = uninitialized("cooldown_time_teleport");
    public static Supplier<MobEffect> COOLDOWN_TIME_DOLL = uninitialized("cooldown_time_doll");
    public static Supplier<MobEffect> COOLDOWN_TIME_RIKA = uninitialized("cooldown_time_rika");
    public static Supplier<MobEffect> SUKUNA_SUPPRESSION = uninitialized("sukuna_suppression");
    public static Supplier<MobEffect> RED_FLOWING_SCALE = uninitialized("red_flowing_scale");

    private JjaMobEffects() {
    }

    /**
     * Each create method returns a new instance on every call and does not touch the supplier
     * fields.
     */
    public static MobEffect createTeleportCooldown() {
        return JjaMobEffectFactory.create(JjaMobEffectFactory.Kind.TELEPORT);
    }

    public static MobEffect createDollCooldown() {
        return JjaMobEffectFactory.create(JjaMobEffectFactory.Kind.DOLL);
    }

    public static MobEffect createRikaCooldown() {
        return JjaMobEffectFactory.create(JjaMobEffectFactory.Kind.RIKA);
    }

    public static MobEffect createSukunaSuppression() {
        return JjaMobEffectFactory.create(JjaMobEffectFactory.Kind.SUKUNA_SUPPRESSION);
    }

    public static MobEffect createRedFlowingScale() {
        return JjaMobEffectFactory.create(JjaMobEffectFactory.Kind.RED_FLOWING_SCALE);
    }

    public static void install(
            Supplier<MobEffect> teleport,
            Supplier<MobEffect> doll,
            Supplier<MobEffect> rika,
            Supplier<MobEffect> sukunaSuppression,
            Supplier<MobEffect> redFlowingScale
    ) {
        // Arguments are checked and assigned in order, so a null in a later argument throws after
        // the earlier fields have already been replaced.
        COOLDOWN_TIME_TELEPORT = Objects.requireNonNull(teleport, "teleport");
        COOLDOWN_TIME_DOLL = Objects.requireNonNull(doll, "doll");
        COOLDOWN_TIME_RIKA = Objects.requireNonNull(rika, "rika");
        SUKUNA_SUPPRESSION = Objects.requireNonNull(sukunaSuppression, "sukunaSuppression");
        RED_FLOWING_SCALE = Objects.requireNonNull(redFlowingScale, "redFlowingScale");
    }

    private static <T> Supplier<T> uninitialized(String id) {
        // The exception comes from get(), not from creating the supplier, so static initialisation
        // of the fields succeeds.
        return () -> {
            throw new IllegalStateException("JJA content has not been registered: " + id);
        };
    }
}
