/*
 * Routes every scale query and change through one replaceable EntityScalePort. Until install is
 * called, a built-in fallback answers every read with 1.0 and ignores every write. Callers can ask
 * isAvailable to tell a real backend from that fallback, and use isDefault to test whether a
 * returned scale is effectively 1.0.
 */
package com.miravio.jja.player.mobility.scale;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class EntityScales {
    private static final float DEFAULT_SCALE = 1.0F;
    /**
     * Volatile so a port installed on one thread is seen by calls on other threads; starts as the
     * inert fallback.
     */
    private static volatile EntityScalePort port = new VanillaEntityScale();

    private EntityScales() {}

    /**
     * Replaces the active port for all later calls; null is rejected and leaves the current port
     * in place.
     */
    public static void install(EntityScalePort scalePort) {
        port = Objects.requireNonNull(scalePort, "scalePort");
    }

    public static boolean isAvailable() {
        return port.isAvailable();
    }

    public static float base(@Nullable Entity entity) {
        return port.baseScale(entity);
    }

    public static void setBase(@Nullable Entity entity, float value) {
        port.setBaseScale(entity, value);
    }

    public static void resetBase(@Nullable Entity entity) {
        port.resetBaseScale(entity);
    }

    public static void resetHeight(@Nullable Entity entity) {
        port.resetHeightScale(entity);
    }

    public static float motion(@Nullable Entity entity) {
        return port.motionScale(entity);
    }

    public static float width(@Nullable Entity entity) {
        return port.boundingBoxWidthScale(entity);
    }

    public static float height(@Nullable Entity entity) {
        return port.boundingBoxHeightScale(entity);
    }

    /**
     * Tolerance of 0.0001 on either side of 1.0, so 1.00005F counts as default while 1.001F does
     * not.
     */
    public static boolean isDefault(float value) {
        return Math.abs(value - DEFAULT_SCALE) <= 0.0001F;
    }

    /**
     * Fallback used when no backend is installed: reports itself unavailable, answers 1.0 for
     * every scale and makes the setters and resets no-ops.
     */
    private static final class VanillaEntityScale implements EntityScalePort {
        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public float baseScale(@Nullable Entity entity) {
            return DEFAULT_SCALE;
        }

        @Override
        public void setBaseScale(@Nullable Entity entity, float value) {
        }

        @Override
        public void resetBaseScale(@Nullable Entity entity) {
        }

        @Override
        public void resetHeightScale(@Nullable Entity entity) {
        }

        @Override
        public float motionScale(@Nullable Entity entity) {
            return DEFAULT_SCALE;
        }

        @Override
        public float boundingBoxWidthScale(@Nullable Entity entity) {
            return DEFAULT_SCALE;
        }

        @Override
        public float boundingBoxHeightScale(@Nullable Entity entity) {
            return DEFAULT_SCALE;
        }
    }
}
