/*
 * Static guards that sanitize movement values: non-finite numbers become zero, velocity components
 * and selected stored attack-jump values are clamped to plus or minus 8, divisors keep a magnitude
 * of at least 1, and coordinates more than 64 from a fallback revert to it.
 */
package com.miravio.jja.player.mobility.physical;

import net.minecraft.world.phys.Vec3;

public final class PhysicalTechniqueMovementRules {
    private static final double MIN_ATTACK_JUMP_DIVISOR = 1.0D;
    private static final double MAX_MOVEMENT_COMPONENT = 8.0D;
    private static final double MAX_POSITION_DELTA = 64.0D;

    private PhysicalTechniqueMovementRules() {
    }

    public static double finiteOrZero(double value) {
        return Double.isFinite(value) ? value : 0.0D;
    }

    public static double clampMovementComponent(double value) {
        double finite = finiteOrZero(value);
        return Math.max(-MAX_MOVEMENT_COMPONENT, Math.min(MAX_MOVEMENT_COMPONENT, finite));
    }

    public static double safeAttackJumpDivisor(double divisor) {
        double finite = finiteOrZero(divisor);
        // A divisor of 0.3 or NaN becomes 1.0, while -2.0 passes unchanged, so the sign is kept.
        return Math.abs(finite) < MIN_ATTACK_JUMP_DIVISOR ? MIN_ATTACK_JUMP_DIVISOR : finite;
    }

    public static double sanitizeAttackJumpStoredValue(String key, double value) {
        if ("cnt7".equals(key)) {
            return safeAttackJumpDivisor(value);
        }

        if ("x_power".equals(key) || "y_power".equals(key) || "z_power".equals(key)
                || "cnt9".equals(key) || "cnt10".equals(key)) {
            return clampMovementComponent(value);
        }

        // Unrecognized keys pass through unchanged, even if infinite or NaN.
        return value;
    }

    public static double safeCoordinate(double value, double fallback) {
        double safeFallback = finiteOrZero(fallback);
        if (!Double.isFinite(value)) {
            return safeFallback;
        }

        // With fallback 100, value 170 returns 100 while 150 is kept.
        return Math.abs(value - safeFallback) > MAX_POSITION_DELTA ? safeFallback : value;
    }

    public static Vec3 safeVelocity(Vec3 velocity) {
        // Each component is clamped independently, so (20, -3, NaN) becomes (8, -3, 0).
        return velocity == null ? Vec3.f_82478_
                : new Vec3(clampMovementComponent(velocity.f_82479_), clampMovementComponent(velocity.f_82480_), clampMovementComponent(velocity.f_82481_));
    }
}
