/*
 * Static facade over a JjcBodyEntityPort installed from elsewhere in the program. Every query, and
 * the hurt trigger, is forwarded to that port. Calling any of them before install throws
 * NullPointerException with the "not installed" message.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

public final class JjcBodyEntities {
    /**
     * Volatile, so a port installed on one thread is visible to callers on other threads.
     */
    private static volatile JjcBodyEntityPort port;

    private JjcBodyEntities() {
    }

    public static void install(final JjcBodyEntityPort bodyEntityPort) {
        // Null is refused, and a later install replaces the earlier port.
        port = Objects.requireNonNull(bodyEntityPort, "bodyEntityPort");
    }

    public static boolean isSchoolDaysDying(final Entity entity) {
        return requirePort().isSchoolDaysDying(entity);
    }

    public static boolean isSchoolDaysAwaking(final Entity entity) {
        return requirePort().isSchoolDaysAwaking(entity);
    }

    public static void triggerSchoolDaysHurt(final Entity entity) {
        requirePort().triggerSchoolDaysHurt(entity);
    }

    public static int naoyaCursedSpiritForm(final Entity entity) {
        return requirePort().naoyaCursedSpiritForm(entity);
    }

    public static boolean isSukunaFushiguroPerfectMode(final Entity entity) {
        return requirePort().isSukunaFushiguroPerfectMode(entity);
    }

    private static JjcBodyEntityPort requirePort() {
        return Objects.requireNonNull(port, "JJC body-entity port has not been installed");
    }
}
