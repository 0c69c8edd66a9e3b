/*
 * Pure numeric rules for the flower projectile, covering charge from hold time, scatter radius,
 * travel length, speed loss on step climbs, impact tests and root spawn timing, with no world
 * access.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import net.minecraft.world.phys.Vec3;

final class HanamiFlowerPhysics {
    private static final double MAX_CHARGE = 5.0D;
    private static final double CHARGE_PER_TICK = 0.1D;
    private static final double BASE_SCATTER_RADIUS = 6.0D;
    private static final double SCATTER_RADIUS_PER_CHARGE = 0.8D;
    private static final double STEP_SPEED_LOSS = 0.2D;
    private static final double MIN_TRAVEL_SPEED = 1.0E-4D;
    private static final int ROOT_DELAY_TICKS = 10;

    private HanamiFlowerPhysics() {
    }

    /**
     * Charge grows by 0.1 per held tick and caps at 5, so 30 ticks give 3.0, 60 ticks give 5.0,
     * and negative counts give 0.
     */
    static double chargeForHeldTicks(int heldTicks) {
        return Math.min(MAX_CHARGE, Math.max(heldTicks, 0) * CHARGE_PER_TICK);
    }

    /**
     * Radius is 6 plus 0.8 per unit of charge, so full charge 5 gives 10.
     */
    static double scatterRadius(double charge) {
        return BASE_SCATTER_RADIUS + Math.max(charge, 0.0D) * SCATTER_RADIUS_PER_CHARGE;
    }

    static int travelTicks(double distance) {
        return distance <= 0.0D ? 0 : (int) Math.ceil(distance);
    }

    static double gravityPerTick() {
        return 0.05D;
    }

    static double stepSpeedLossPerClimb() {
        return STEP_SPEED_LOSS;
    }

    /**
     * Each climb takes 0.2 off the horizontal speed and drops vertical motion. A speed of 0.5
     * becomes 0.3 through factor 0.6, while 0.15 falls to zero and returns the zero vector.
     */
    static Vec3 reduceStepClimbVelocity(Vec3 velocity) {
        double speed = horizontalSpeed(velocity);
        double nextSpeed = Math.max(0.0D, speed - stepSpeedLossPerClimb());
        if (speed <= MIN_TRAVEL_SPEED || nextSpeed <= MIN_TRAVEL_SPEED) {
            return Vec3.f_82478_;
        }
        double factor = nextSpeed / speed;
        return new Vec3(velocity.f_82479_ * factor, 0.0D, velocity.f_82481_ * factor);
    }

    static boolean shouldScatterForTravelSpeed(Vec3 velocity) {
        return horizontalSpeed(velocity) <= MIN_TRAVEL_SPEED;
    }

    /**
     * True when the projectile falls at least as fast as it moves sideways; for example, (0.3,
     * -0.5, 0.4) has horizontal speed 0.5 and counts.
     */
    static boolean isSteepGroundImpact(Vec3 velocity) {
        return velocity.f_82480_ < 0.0D && Math.abs(velocity.f_82480_) >= horizontalSpeed(velocity);
    }

    static boolean isGravityGroundImpact(Vec3 velocity, boolean grounded) {
        return !grounded && velocity.f_82480_ < 0.0D;
    }

    /**
     * A negative entity distance means no entity was hit.
     */
    static boolean isEntityHitBeforeBlock(double entityDistance, double blockDistance) {
        return entityDistance >= 0.0D && entityDistance < blockDistance;
    }

    static boolean isFlowerOnlyMode(boolean branchInputAtStart) {
        return branchInputAtStart;
    }

    /**
     * Roots start 10 ticks after the scatter and never appear in flower-only mode.
     */
    static boolean shouldSpawnRoot(boolean flowerOnlyMode, int ticksAfterScatter) {
        return !flowerOnlyMode && ticksAfterScatter >= ROOT_DELAY_TICKS;
    }

    private static double horizontalSpeed(Vec3 velocity) {
        return Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
    }

}
