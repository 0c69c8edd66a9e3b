package com.miravio.jja.jujutsu.ct.character.megumi;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Plain numeric rules for shadow placement, fluid motion and storage burden. */
final class MegumiShadowRules {
    static final double PLACEMENT_RADIUS = 1.5D;
    static final double IMMERSED_PLACEMENT_RADIUS = 2.5D;
    static final int BASE_STORAGE_CAPACITY = 27;
    static final int STORAGE_CAPACITY_PER_STRENGTH_LEVEL = 9;
    private static final double SINK_SPEED = -0.08D;
    private static final double MAX_RISE_SPEED = 0.3D;
    private static final int DARK_LIGHT_LEVEL = 8;

    private MegumiShadowRules() {
    }

    /** True when the closest point of the unit block to the centre lies within the radius. */
    static boolean blockIntersectsRadius(Vec3 center, BlockPos pos, double radius) {
        double dx = axisDistance(center.f_82479_, pos.m_123341_());
        double dy = axisDistance(center.f_82480_, pos.m_123342_());
        double dz = axisDistance(center.f_82481_, pos.m_123343_());
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /** True when the block's centre lies within reach of the origin. */
    static boolean blockWithinReach(Vec3 origin, BlockPos pos, double reach) {
        double dx = pos.m_123341_() + 0.5D - origin.f_82479_;
        double dy = pos.m_123342_() + 0.5D - origin.f_82480_;
        double dz = pos.m_123343_() + 0.5D - origin.f_82481_;
        return dx * dx + dy * dy + dz * dz <= reach * reach;
    }

    /**
     * Bedrock, unbreakable blocks (negative hardness), blocks without collision and blocks whose
     * expected block entity is missing are never replaced.
     */
    static boolean canReplaceWithShadow(boolean bedrock, float destroySpeed, boolean hasBlockEntityType,
            boolean hasBlockEntity, boolean hasCollision) {
        return !bedrock && destroySpeed >= 0.0F && hasCollision && (!hasBlockEntityType || hasBlockEntity);
    }

    /** Under open sky the caster's own shadow is enough, so light is not checked. */
    static boolean shouldIgnoreDarknessCheck(boolean canSeeSky) {
        return canSeeSky;
    }

    static boolean isDarkerThanSurroundings(int light, int brightestSurrounding) {
        return light < DARK_LIGHT_LEVEL || light < brightestSurrounding;
    }

    static double placementRadius(boolean immersed) {
        return immersed ? IMMERSED_PLACEMENT_RADIUS : PLACEMENT_RADIUS;
    }

    /** Sinking is slowed to a steady fall; rising is capped. */
    static double resolveShadowFluidVerticalSpeed(double verticalSpeed) {
        if (verticalSpeed < 0.0D) {
            return Math.max(SINK_SPEED, verticalSpeed * 0.8D);
        }
        return Math.min(MAX_RISE_SPEED, verticalSpeed * 0.8D);
    }

    /**
     * Full immersion submerges. Once submerged, the entity stays so while it still touches a
     * shadow.
     */
    static boolean shouldKeepShadowSubmerged(boolean fullyInside, boolean inside, boolean submerged) {
        return fullyInside || (submerged && inside);
    }

    /** 27 slots without Strength, plus 9 per Strength level. */
    static int storageCapacityFromStrengthAmplifier(@Nullable Integer amplifier) {
        int levels = amplifier == null ? 0 : Math.max(0, amplifier + 1);
        return BASE_STORAGE_CAPACITY + levels * STORAGE_CAPACITY_PER_STRENGTH_LEVEL;
    }

    /**
     * -1 while the load fits. Above capacity each further quarter of capacity adds one level, up
     * to 4.
     */
    static int storageSlownessAmplifier(double load, double capacity) {
        if (capacity <= 0.0D) {
            return load > 0.0D ? 4 : -1;
        }
        if (load <= capacity) {
            return -1;
        }
        return Math.min(4, (int) Math.floor((load - capacity) / (capacity * 0.25D)));
    }

    /** Beyond twice the capacity the owner takes 5% of max health per capacity of excess. */
    static float storageOverloadDamage(float maxHealth, double load, double capacity) {
        double limit = Math.max(0.0D, capacity) * 2.0D;
        if (load <= limit) {
            return 0.0F;
        }
        double excessRatio = capacity <= 0.0D ? 1.0D : (load - limit) / capacity;
        return (float) (maxHealth * 0.05D * Math.max(1.0D, excessRatio));
    }

    private static double axisDistance(double value, int blockMin) {
        if (value < blockMin) {
            return blockMin - value;
        }
        if (value > blockMin + 1.0D) {
            return value - (blockMin + 1.0D);
        }
        return 0.0D;
    }
}
