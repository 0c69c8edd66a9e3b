/*
 * Forwards particle-circle requests to a port held in a volatile static field; install must come
 * before the first request, or the request throws NullPointerException.
 */
package com.miravio.jja.world.jjc;

import java.util.Objects;

import net.minecraft.world.level.LevelAccessor;

/**
 * Facade for JJC's particle shape generators.
 */
public final class JjcVisualEffects {
    private static volatile Port port;

    private JjcVisualEffects() {
    }

    public static void install(Port visualEffects) {
        port = Objects.requireNonNull(visualEffects, "visualEffects");
    }

    /**
     * Arguments go to the port by position, in JJC's alphabetical parameter order.
     */
    public static void particleCircle(LevelAccessor world, double count, double pitch, double r1, double r2,
            double speed, double x1, double x2, double y1, double y2, double yaw, double z1, double z2,
            String id) {
        // Every argument is passed through unchanged and in the same order as the Port signature,
        // so reordering parameters on either side would silently swap values of the same double
        // type.
        Objects.requireNonNull(port, "JJC visual-effect port has not been installed")
                .particleCircle(world, count, pitch, r1, r2, speed, x1, x2, y1, y2, yaw, z1, z2, id);
    }

    public interface Port {
        void particleCircle(LevelAccessor world, double count, double pitch, double r1, double r2, double speed,
                double x1, double x2, double y1, double y2, double yaw, double z1, double z2, String id);
    }
}
