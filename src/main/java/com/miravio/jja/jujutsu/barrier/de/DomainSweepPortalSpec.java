/*
 * Holds the timing and geometry of one sweep and derives progress, plane offset and completion
 * from game time. Progress runs from the clamped start value to 1 at nativeSpeed blocks per tick
 * over a span of twice the exterior radius plus one.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * Plane sweep across the exterior domain sphere, mapped onto the interior. Remaining ticks
 * are derived from the clamped start progress and the native speed in blocks per tick.
 */
public record DomainSweepPortalSpec(UUID ownerId, Vec3 exteriorCenter, Vec3 interiorCenter, Vec3 axis,
                                    double exteriorRadius, double interiorRadius, double startProgress,
                                    double nativeSpeed, long startGameTime) {
    /**
     * Fills the interior radius with twice the exterior radius, so interiorScale returns 2.
     */
    public DomainSweepPortalSpec(UUID ownerId, Vec3 exteriorCenter, Vec3 interiorCenter, Vec3 axis, double exteriorRadius,
                                 double startProgress, double nativeSpeed, long startGameTime) {
        this(ownerId, exteriorCenter, interiorCenter, axis, exteriorRadius,
                exteriorRadius * 2.0D, startProgress, nativeSpeed, startGameTime);
    }

    /**
     * Clamps startProgress into [0, 1] and raises nativeSpeed to at least 1, so the tick maths
     * never divides by zero speed.
     */
    public DomainSweepPortalSpec {
        startProgress = Math.max(0.0D, Math.min(1.0D, startProgress));
        nativeSpeed = Math.max(nativeSpeed, 1.0D);
    }

    /**
     * Example: radius 10, start 0.25, speed 3 gives 0.75 × 21 = 15.75 blocks and 5.25 ticks,
     * rounded up to 6. It is never below 1.
     */
    public int remainingTicks() {
        double distance = (1.0D - startProgress) * (exteriorRadius * 2.0D + 1.0D);
        return Math.max(1, (int) Math.ceil(distance / nativeSpeed));
    }

    public double interiorScale() {
        return interiorRadius / exteriorRadius;
    }

    /**
     * A game time before startGameTime counts as zero elapsed ticks.
     */
    double progressAt(long gameTime) {
        return progressAfterTicks(Math.max(0L, gameTime - startGameTime));
    }

    /**
     * Example: radius 10, start 0.25, speed 3 after 2 ticks gives 0.25 + 6/21 ≈ 0.536. The result
     * always stays between startProgress and 1.
     */
    public double progressAfterTicks(long elapsedTicks) {
        double elapsed = Math.max(0L, elapsedTicks);
        double progress = startProgress + elapsed * nativeSpeed / (exteriorRadius * 2.0D + 1.0D);
        return Math.max(startProgress, Math.min(1.0D, progress));
    }

    /**
     * Maps progress onto −radius..+radius. With radius 10, progress 0.536 gives about 0.71.
     */
    double planeOffsetAt(long gameTime) {
        return -exteriorRadius + exteriorRadius * 2.0D * progressAt(gameTime);
    }

    /**
     * Example: start time 100 and 6 remaining ticks means complete from time 106 onward.
     */
    boolean isCompleteAfter(long gameTime) {
        return gameTime >= startGameTime + remainingTicks();
    }
}
