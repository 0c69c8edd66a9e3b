package com.miravio.jja.jujutsu.body.physical;

import com.miravio.jja.jujutsu.body.BodySettings;

/**
 * Numbers for the JJC physical ability tick: health boost, armor and the progressive buffs.
 */
public final class PhysicalAbilityTuning {
    private static final double BASE_MAX_HEALTH = 20.0D;
    private static final double MAX_HEALTH_PER_STRENGTH_LEVEL = 4.0D;
    /**
     * One health boost level per 1000 CE above the first 1000.
     */
    private static final double CURSE_POWER_PER_HEALTH_BOOST = 1000.0D;
    private static final double ARMOR_PER_CURSE_RANK = 2.0D;
    /**
     * A progressive buff lasts one increase interval longer than it takes to earn the next level.
     */
    private static final int PROGRESSIVE_BUFF_SLACK_INTERVALS = 1;

    private PhysicalAbilityTuning() {
    }

    /**
     * Amplifier 0 gives 20, and each further level adds 4, so amplifier 4 gives 36. Negative
     * amplifiers count as 0.
     */
    public static double resolvePlayerEquivalentMaxHealthFromStrengthAmplifier(int strengthAmplifier) {
        return BASE_MAX_HEALTH + MAX_HEALTH_PER_STRENGTH_LEVEL * Math.max(strengthAmplifier, 0);
    }

    /**
     * Health boost amplifier for high CE: 0 up to 1999 CE, then one more per 1000.
     */
    public static long highLevelHealthBoost(double cursePower) {
        if (!Double.isFinite(cursePower) || cursePower < 2.0D * CURSE_POWER_PER_HEALTH_BOOST) {
            return 0L;
        }
        return (long) Math.floor(cursePower / CURSE_POWER_PER_HEALTH_BOOST) - 1L;
    }

    /**
     * JJC's armor is kept, but no longer capped below two points per curse rank.
     */
    public static double uncapArmor(double jjcArmor, double curseRank) {
        return Math.max(jjcArmor, Math.max(0.0D, curseRank) * ARMOR_PER_CURSE_RANK);
    }

    public static boolean isEvenTick(int tickCount) {
        return (tickCount & 1) == 0;
    }

    public static int getBuffIncreaseInterval() {
        return Math.max(1, BodySettings.physicalBuffIncreaseInterval());
    }

    /**
     * Amplifier n lasts (n + 2) intervals, so the buff outlives the time needed for the next level.
     */
    public static int toProgressiveBuffDuration(int amplifier) {
        return getBuffIncreaseInterval() * (Math.max(amplifier, 0) + 1 + PROGRESSIVE_BUFF_SLACK_INTERVALS);
    }

    /**
     * A progressive buff is reapplied once its remaining duration falls to one interval.
     */
    public static int getProgressiveBuffReapplyThreshold() {
        return getBuffIncreaseInterval();
    }
}
