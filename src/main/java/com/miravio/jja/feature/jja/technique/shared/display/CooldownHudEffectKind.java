/*
 * Names the three effects whose durations the cooldown HUD tracks. It maps each one both to its
 * MobEffect and to the ordinal used in network messages. fromEffect and effect() are inverse
 * mappings, so a new constant needs a case in both.
 */
package com.miravio.jja.feature.jja.technique.shared.display;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;

public enum CooldownHudEffectKind {
    COMBAT,
    COOLDOWN,
    UNSTABLE;

    @Nullable
    public static CooldownHudEffectKind fromOrdinal(int ordinal) {
        CooldownHudEffectKind[] values = values();
        // Any ordinal out of range maps to null. This includes the -1 that the message writes for
        // a null kind.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }

    @Nullable
    public static CooldownHudEffectKind fromEffect(@Nullable MobEffect effect) {
        if (effect == null) {
            return null;
        }
        // Compares by identity against the registered effect instances, and any other effect
        // yields null.
        if (effect == JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()) {
            return COMBAT;
        }
        if (effect == JujutsucraftModMobEffects.COOLDOWN_TIME.get()) {
            return COOLDOWN;
        }
        if (effect == JujutsucraftModMobEffects.UNSTABLE.get()) {
            return UNSTABLE;
        }
        return null;
    }

    public MobEffect effect() {
        return switch (this) {
            case COMBAT -> JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get();
            case COOLDOWN -> JujutsucraftModMobEffects.COOLDOWN_TIME.get();
            case UNSTABLE -> JujutsucraftModMobEffects.UNSTABLE.get();
        };
    }
}
