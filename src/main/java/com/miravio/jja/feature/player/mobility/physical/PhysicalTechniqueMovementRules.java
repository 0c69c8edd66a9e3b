/*
 * Sanitizes physical-technique movement numbers: non-finite values become zero, movement
 * components are clamped to ±8, small divisors are raised, and coordinates straying from a
 * fallback are replaced by it.
 */
package com.miravio.jja.feature.player.mobility.physical;

import net.minecraft.world.phys.Vec3;

public final class PhysicalTechniqueMovementRules {
private static final double MIN_ATTACK_JUMP_DIVISOR = 1.0;
private static final double MAX_MOVEMENT_COMPONENT = 8.0;
private static final double MAX_POSITION_DELTA = 64.0;

private PhysicalTechniqueMovementRules() {}

public static double finiteOrZero(double value) {
return Double.isFinite(value) ? value : 0.0;
}

public static double clampMovementComponent(double value) {
double finite = finiteOrZero(value);
// Clamps after the finite check, so 12.5 becomes 8.0 and NaN becomes 0.0.
return Math.max(-MAX_MOVEMENT_COMPONENT, Math.min(MAX_MOVEMENT_COMPONENT, finite));
}

/**
 * Magnitudes below 1.0 become 1.0, so 0.3 or -0.5 returns 1.0, while -2.0 keeps its sign.
 */
public static double safeAttackJumpDivisor(double divisor) {
double finite = finiteOrZero(divisor);
return Math.abs(finite) < MIN_ATTACK_JUMP_DIVISOR ? MIN_ATTACK_JUMP_DIVISOR : finite;
}

// "cnt7" holds a divisor; the power and "cnt9"/"cnt10" keys hold movement components.
public static double sanitizeAttackJumpStoredValue(String key, double value) {
if ("cnt7".equals(key)) {
return safeAttackJumpDivisor(value);
}
if ("x_power".equals(key) || "y_power".equals(key) || "z_power".equals(key)
|| "cnt9".equals(key) || "cnt10".equals(key)) {
return clampMovementComponent(value);
}
// Unlisted keys pass through untouched, even NaN or infinite values.
return value;
}

// Falls back when the value is not finite or strays too far from the fallback position.
public static double safeCoordinate(double value, double fallback) {
double safeFallback = finiteOrZero(fallback);
if (!Double.isFinite(value)) return safeFallback;
// Compares against the finite-checked fallback, so a NaN fallback counts as 0.
if (Math.abs(value - safeFallback) > MAX_POSITION_DELTA) return safeFallback;
return value;
}

public static Vec3 safeVelocity(Vec3 velocity) {
if (velocity == null) return Vec3.f_82478_;
return new Vec3(
clampMovementComponent(velocity.f_82479_),
clampMovementComponent(velocity.f_82480_),
clampMovementComponent(velocity.f_82481_)
);
}
}
