/*
 * Lets Zone shorten charge and chant thresholds for players: each threshold is divided by the
 * entity's Zone charge divisor, and the result adjusts a boolean the caller has already worked
 * out. The checks read the counters "cnt6", "cnt5" and "cnt1" from persistent data, and
 * non-players get the original result back unchanged. The "at or past" and "past" checks OR with
 * the original, so they can only turn false into true. The "before" check ANDs, so it can only
 * turn true into false.
 */
package com.miravio.jja.jujutsu.ce.zone;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class ZoneChargeThresholds {
    private static final double FULL_CHARGE_THRESHOLD = 5.0;
    private static final double CHANT_STEP_THRESHOLD = 20.0;

    private ZoneChargeThresholds() {
    }

    public static boolean isCnt6AtOrPastZoneDividedFullThreshold(Entity entity, boolean original) {
        if (entity instanceof Player player) {
            // With a divisor of 2, the full threshold of 5 becomes 2.5, so a cnt6 of 3 already
            // counts as fully charged.
            return original || entity.getPersistentData().m_128459_("cnt6") >= zoneDividedThreshold(player, FULL_CHARGE_THRESHOLD);
        }
        return original;
    }

    public static boolean isCnt6BeforeZoneDividedFullThreshold(Entity entity, boolean original) {
        if (entity instanceof Player player) {
            return original && entity.getPersistentData().m_128459_("cnt6") < zoneDividedThreshold(player, FULL_CHARGE_THRESHOLD);
        }
        return original;
    }

    public static boolean isCnt5PastZoneDividedChantThreshold(Entity entity, boolean original) {
        if (entity instanceof Player player) {
            return original || entity.getPersistentData().m_128459_("cnt5") > zoneDividedThreshold(player, CHANT_STEP_THRESHOLD);
        }
        return original;
    }

    public static boolean isCnt1AtOrPastZoneDividedChargeWindowThreshold(Entity entity, boolean original) {
        if (entity instanceof Player player) {
            return original || entity.getPersistentData().m_128459_("cnt1") >= zoneDividedThreshold(player, CHANT_STEP_THRESHOLD);
        }
        return original;
    }

    public static boolean isCnt1PastZoneDividedChargeWindowThreshold(Entity entity, boolean original) {
        if (entity instanceof Player player) {
            return original || entity.getPersistentData().m_128459_("cnt1") > zoneDividedThreshold(player, CHANT_STEP_THRESHOLD);
        }
        return original;
    }

    /**
     * Entities that are not living keep the threshold as given.
     */
    public static double zoneDividedThreshold(Entity entity, double threshold) {
        return entity instanceof LivingEntity livingEntity ? zoneDividedThreshold(livingEntity, threshold) : threshold;
    }

    public static double zoneDividedThreshold(LivingEntity livingEntity, double threshold) {
        return zoneDividedThreshold(threshold, ZoneTechniqueScaling.chargeDivisor(livingEntity));
    }

    static double zoneDividedThreshold(double threshold, double divisor) {
        // A divisor of 1 or below, including 0, negatives and NaN, leaves the threshold unchanged,
        // so it is never divided by zero or raised.
        return divisor > 1.0 ? threshold / divisor : threshold;
    }
}
