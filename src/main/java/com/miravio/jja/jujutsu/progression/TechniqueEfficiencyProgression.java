/*
 * Keeps a per-player running total of technique usage and turns it into an efficiency progress
 * value from 0 to 1. recordTechnicalCESpend adds a spend to the stored total, commits it and then
 * asks the mastery service to refresh. Progress divides the total by a cap that grows with the
 * upgrade-difficulty game rule. hasCtEfficiencyAtLeast compares progress with a threshold that the
 * Prodigy talent and Six Eyes make smaller.
 */
package com.miravio.jja.jujutsu.progression;

import com.miravio.jja.jujutsu.progression.mastery.JjaMasteryProgressionService;
import com.miravio.jja.jujutsu.talent.JjaTalentService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.JjcGameRules;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Tracks CT-used and CT-efficiency progress.
 */
public final class TechniqueEfficiencyProgression {

    private TechniqueEfficiencyProgression() {
    }

    public static double getCtUsed(@Nullable Entity entity) {
        JjcPlayerState variables = JjcPlayerStates.find(entity);
        // A missing state and a negative stored value both read as 0.
        return variables == null ? 0.0D : Math.max(0.0D, variables.PlayerTechniqueUsedNumber);
    }

    public static boolean recordTechnicalCESpend(@Nullable Entity entity, double rawSpentAmount) {
        // Only server players count. A player for which m_7500_ is true, a world with usage
        // progression turned off, or a spend that is not positive or not finite records nothing.
        if (!(entity instanceof ServerPlayer player)
                || player.m_7500_()
                || !JjcGameRules.usageProgressionEnabled(player.m_9236_())
                || !isRecordableSpend(rawSpentAmount)) {
            return false;
        }

        JjcPlayerState variables = JjcPlayerStates.find(player);
        if (variables == null) {
            return false;
        }
        variables.PlayerTechniqueUsedNumber = resolveCtUsedAfterTechnicalCESpend(
                variables.PlayerTechniqueUsedNumber,
                rawSpentAmount
        );
        variables.commit();
        JjaMasteryProgressionService.refreshAfterMasteryChanged(player);
        return true;
    }

    static double resolveCtUsedAfterTechnicalCESpend(double currentCtUsed, double rawSpentAmount) {
        if (!isRecordableSpend(rawSpentAmount)) {
            return currentCtUsed;
        }
        // A negative stored total is treated as 0 before the spend is added, so a current value of
        // -5 and a spend of 3 give 3. A sum that overflows to infinity is held at
        // Double.MAX_VALUE.
        double updated = Math.max(0.0D, currentCtUsed) + rawSpentAmount;
        return Double.isFinite(updated) ? updated : Double.MAX_VALUE;
    }

    private static boolean isRecordableSpend(double rawSpentAmount) {
        return Double.isFinite(rawSpentAmount) && rawSpentAmount > 0.0D;
    }

    public static double resolveCtEfficiencyProgress(@Nullable Entity entity) {
        return resolveCtEfficiencyProgress(
                getCtUsed(entity),
                entity instanceof ServerPlayer player ? JjcGameRules.upgradeDifficulty(player.m_9236_()) : 0
        );
    }

    public static double resolveCtEfficiencyProgress(double ctUsed, int upgradeDifficulty) {
        // Difficulty 0 gives a cap of 120000 and difficulty 10 gives 240000, so 60000 used at
        // difficulty 0 yields 0.5. A difficulty of -10 or lower makes the cap zero or negative,
        // and progress then reads as full.
        double capThreshold = 240000.0D
                * (1.0D + upgradeDifficulty / 10.0D)
                * 0.5D;
        return capThreshold <= 0.0D ? 1.0D : Math.min(1.0D, Math.max(0.0D, ctUsed) / capThreshold);
    }

    public static boolean hasCtEfficiencyAtLeast(@Nullable Entity entity, double threshold) {
        // The threshold is clamped to [0,1] and then divided. For example, 0.5 with Prodigy and
        // Six Eyes amplifier 0 (divisor 100) needs only 0.005. The 1e-9 slack lets progress
        // exactly equal to the requirement pass despite rounding.
        double requiredProgress = Math.max(0.0D, Math.min(1.0D, threshold))
                / resolveLearningThresholdDivisor(entity);
        return resolveCtEfficiencyProgress(entity) + 1.0e-9D >= requiredProgress;
    }

    public static double resolveLearningThresholdDivisor(@Nullable Entity entity) {
        double divisor = JjaTalentService.hasProdigy(entity) ? 10.0D : 1.0D;
        int sixEyesAmplifier = resolveSixEyesAmplifier(entity);
        // A negative amplifier means no Six Eyes. Amplifier a multiplies the divisor by 10^(a+1),
        // so 0 gives x10 and 1 gives x100.
        return sixEyesAmplifier < 0
                ? divisor
                : divisor * Math.pow(10.0D, sixEyesAmplifier + 1.0D);
    }

    private static int resolveSixEyesAmplifier(@Nullable Entity entity) {
        if (entity instanceof LivingEntity living) {
            MobEffect sixEyes = JjcEffects.get(JjcEffect.SIX_EYES);
            MobEffectInstance effect = sixEyes == null ? null : living.m_21124_(sixEyes);
            if (effect != null) {
                return Math.max(0, effect.m_19564_());
            }
        }

        // Without the effect, the stored Six Eyes flag counts as amplifier 0, and -1 means neither
        // source applies.
        JjcPlayerState variables = JjcPlayerStates.find(entity);
        return variables != null && variables.FlagSixEyes ? 0 : -1;
    }
}
