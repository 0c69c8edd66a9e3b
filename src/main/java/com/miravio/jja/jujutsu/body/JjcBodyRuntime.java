/*
 * Static facade over a JjcBodyRuntimePort, built the same way as JjcBodyEntities. install stores a
 * non-null port in a volatile field, and each method forwards its arguments unchanged. If no port
 * has been set, each method throws NullPointerException with the "not installed" message.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class JjcBodyRuntime {
    private static volatile JjcBodyRuntimePort port;

    private JjcBodyRuntime() {
    }

    public static void install(final JjcBodyRuntimePort bodyRuntimePort) {
        port = Objects.requireNonNull(bodyRuntimePort, "bodyRuntimePort");
    }

    public static void refreshPhysicalAbility(final Player player) {
        requirePort().refreshPhysicalAbility(player);
    }

    public static void applyOgiPassive(final Player player) {
        requirePort().applyOgiPassive(player);
    }

    /**
     * Level, coordinates and entity are passed through as given; no checks are made here.
     */
    public static void respawn(final LevelAccessor level, final double x, final double y, final double z, final Entity entity) {
        requirePort().respawn(level, x, y, z, entity);
    }

    private static JjcBodyRuntimePort requirePort() {
        return Objects.requireNonNull(port, "JJC body runtime port has not been installed");
    }
}
