/*
 * Turns the amplifier of an entity's MobEffects.f_19600_ effect into a level of at least 1 and
 * compares two entities as a ratio of levels. Null entities, non-living entities and entities
 * without the effect all count as level 1.
 */
package com.miravio.jja.combat;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CombatStrength {
    private CombatStrength() {
    }

    public static int level(@Nullable Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            MobEffectInstance strength = livingEntity.m_21124_(MobEffects.f_19600_);
            return levelFromAmplifier(strength == null ? null : strength.m_19564_());
        }
        return 1;
    }

    /**
     * Amplifier 0 gives level 1 and amplifier 2 gives level 3. A negative amplifier such as -5
     * gives -4, which clamps to 1.
     */
    static int levelFromAmplifier(@Nullable Integer amplifier) {
        return amplifier == null ? 1 : normalizeLevel(amplifier + 1);
    }

    private static int normalizeLevel(int level) {
        return Math.max(level, 1);
    }

    public static double ratio(@Nullable Entity self, @Nullable Entity opponent) {
        return ratio(level(self), level(opponent));
    }

    /**
     * Levels 3 and 2 give 1.5. Non-positive levels count as 1, so the divisor is never zero.
     */
    static double ratio(int selfLevel, int opponentLevel) {
        return (double) normalizeLevel(selfLevel) / normalizeLevel(opponentLevel);
    }

    /**
     * Scales value by self's level over opponent's level.
     */
    public static double scaleByRatio(double value, @Nullable Entity self, @Nullable Entity opponent) {
        return value * ratio(self, opponent);
    }
}
