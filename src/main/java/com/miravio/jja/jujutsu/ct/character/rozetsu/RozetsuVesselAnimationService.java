package com.miravio.jja.jujutsu.ct.character.rozetsu;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Suppresses the walk animation of Rozetsu vessels that are not moving horizontally.
 */
public final class RozetsuVesselAnimationService {
    /**
     * This is a squared threshold, so it corresponds to a horizontal speed of 0.001 per tick and
     * avoids a square root.
     */
    private static final double WALK_ANIMATION_HORIZONTAL_DELTA_SQR = 1.0E-6D;

    private RozetsuVesselAnimationService() {
    }

    /**
     * Movement can only be narrowed, never added: an original false stays false.
     */
    public static boolean resolveWalkMoving(Entity entity, boolean originalMoving) {
        return originalMoving && hasMeaningfulHorizontalMovement(entity);
    }

    public static float resolveWalkLimbSwingAmount(Entity entity, float originalAmount) {
        return hasMeaningfulHorizontalMovement(entity) ? originalAmount : 0.0F;
    }

    /**
     * Either velocity or position change passing the threshold counts as moving. For example, a
     * motion of (0.0005, 0.0005) gives 5e-7, which fails, but a position delta of 0.002 in x gives
     * 4e-6, which passes.
     */
    static boolean hasMeaningfulHorizontalMovement(double motionX, double motionZ, double positionDeltaX, double positionDeltaZ) {
        return motionX * motionX + motionZ * motionZ > WALK_ANIMATION_HORIZONTAL_DELTA_SQR
                || positionDeltaX * positionDeltaX + positionDeltaZ * positionDeltaZ > WALK_ANIMATION_HORIZONTAL_DELTA_SQR;
    }

    /**
     * A null entity counts as not moving, which zeroes the swing amount.
     */
    private static boolean hasMeaningfulHorizontalMovement(Entity entity) {
        if (entity == null) {
            return false;
        }
        Vec3 movement = entity.m_20184_();
        return hasMeaningfulHorizontalMovement(
                movement.f_82479_,
                movement.f_82481_,
                entity.m_20185_() - entity.f_19854_,
                entity.m_20189_() - entity.f_19856_);
    }
}
