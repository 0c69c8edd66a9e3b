/*
 * Arithmetic for native barrier building: speed scaled by radius ratio or strength amplifier, and
 * a counter turned into 0–1 progress.
 */
package com.miravio.jja.jujutsu.barrier.de;

final class DomainNativeBarrierBuildMath {
    private DomainNativeBarrierBuildMath() {
    }

    static double scaleInteriorSpeed(double originalSpeed, double exteriorRadius, double interiorRadius) {
        return exteriorRadius > 0.0D ? originalSpeed * interiorRadius / exteriorRadius : originalSpeed;
    }

    static double strengthSpeedMultiplier(int amplifier) {
        // The floor keeps the multiplier at 1 through amplifier 14, and amplifier 15 gives
        // floor(2.08) = 2. Negative amplifiers count as 0.
        return Math.max(1.0D, Math.floor(Math.pow(1.05D, Math.max(0, amplifier))));
    }

    static double applyStrengthMultiplier(double originalSpeed, int amplifier) {
        return originalSpeed * strengthSpeedMultiplier(amplifier);
    }

    static double progress(double counter, double nativeSpeed, double radius) {
        return Math.max(0.0D, Math.min(1.0D, (counter * nativeSpeed) / ((radius * 2.0D) + 1.0D)));
    }
}
