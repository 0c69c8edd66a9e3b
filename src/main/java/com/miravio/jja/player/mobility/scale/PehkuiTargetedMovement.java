package com.miravio.jja.player.mobility.scale;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Targeted movement under a Pehkui motion scale. Pehkui multiplies how far a velocity carries the
 * entity, so a velocity aimed at an endpoint is divided by that scale to land on it, while the
 * distance cap grows with the entity. Without Pehkui the scale is 1 and nothing changes.
 */
public final class PehkuiTargetedMovement {
    private PehkuiTargetedMovement() {
    }

    public static double scaleMaxDistance(@Nullable Entity entity, double originalDistance) {
        float scale = usableMotionScale(entity);
        return scale == 1.0F ? originalDistance : originalDistance * scale;
    }

    public static Vec3 toSolvedEndpointVelocity(@Nullable Entity entity, Vec3 original) {
        float scale = usableMotionScale(entity);
        return original == null || scale == 1.0F ? original : original.m_82490_(1.0D / scale);
    }

    public static Vec3 toSolvedEndpointVelocity(@Nullable Entity entity, double x, double y, double z) {
        return toSolvedEndpointVelocity(entity, new Vec3(x, y, z));
    }

    /**
     * Default, non-finite or non-positive scales count as 1.
     */
    private static float usableMotionScale(@Nullable Entity entity) {
        if (entity == null || !EntityScales.isAvailable()) {
            return 1.0F;
        }
        float scale = EntityScales.motion(entity);
        return !Float.isFinite(scale) || scale <= 0.0F || EntityScales.isDefault(scale) ? 1.0F : scale;
    }
}
