/*
 * Constant-acceleration charge model: speed grows by 0.3 per tick, and distance is the sum of
 * those speeds. So 10 ticks give speed 3.0, distance 16.5 and damage 15 × 2.65 = 39.75; negative
 * ticks count as 0.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

public final class PiercingOxChargeMath {
    public static final double ACCELERATION_PER_TICK = 0.3D;

    private PiercingOxChargeMath() {
    }

    public static double speedAfterTicks(int chargeTicks) {
        return Math.max(0, chargeTicks) * ACCELERATION_PER_TICK;
    }

    public static double distanceAfterTicks(int chargeTicks) {
        int ticks = Math.max(0, chargeTicks);
        return ACCELERATION_PER_TICK * ticks * (ticks + 1) / 2.0D;
    }

    public static double damageForDistance(double distance) {
        return 15.0D * (1.0D + Math.max(0.0D, distance) * 0.1D);
    }
}
