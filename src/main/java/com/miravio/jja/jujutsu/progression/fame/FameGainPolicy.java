package com.miravio.jja.jujutsu.progression.fame;

import com.miravio.jja.jujutsu.progression.FameAttributionExclusions;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Who is credited with fame when a mob is defeated.
 */
public final class FameGainPolicy {
    private FameGainPolicy() {
    }

    /**
     * The mob's current target, unless attribution excludes it (an untamed owned summon, or a
     * chain led by one).
     */
    @Nullable
    public static LivingEntity resolveFameTarget(@Nullable Mob mob) {
        LivingEntity target = mob == null ? null : mob.m_5448_();
        if (target == null
                || FameAttributionExclusions.excludesCandidate(target)
                || FameAttributionExclusions.excludesAttackChain(target)
                || FameAttributionExclusions.excludesOwnership(mob, target)) {
            return null;
        }
        return target;
    }

    /**
     * Defeating a mob that targeted nobody still earns fame.
     */
    public static boolean allowFameWhenUntargeted() {
        return true;
    }

    public static boolean hasUntamedOwnedSummonAttacker(@Nullable Mob defeatedMob) {
        if (defeatedMob == null) {
            return false;
        }
        LivingEntity attacker = defeatedMob.m_21188_();
        return attacker != null && FameAttributionExclusions.excludesAttackChain(attacker);
    }
}
