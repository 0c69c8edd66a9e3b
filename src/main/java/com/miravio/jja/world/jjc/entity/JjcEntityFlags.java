package com.miravio.jja.world.jjc.entity;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

/**
 * Facade for JJC entity state owned by JJA mechanics.
 */
public final class JjcEntityFlags {
    /**
     * Null until install is called. Both queries fail rather than answering false in that state.
     */
    private static volatile Port port;

    private JjcEntityFlags() {
    }

    public static void install(Port entityFlags) {
        port = Objects.requireNonNull(entityFlags, "entityFlags");
    }

    /**
     * Whether the installed port reports the red projectile as started.
     */
    public static boolean redProjectileStarted(Entity entity) {
        return requirePort().redProjectileStarted(entity);
    }

    /**
     * Whether the installed port reports the entity as a domain decoration.
     */
    public static boolean domainDecoration(Entity entity) {
        return requirePort().domainDecoration(entity);
    }

    /**
     * A null entity is passed to the port unchecked. The port alone decides how null entities are
     * handled.
     */
    private static Port requirePort() {
        return Objects.requireNonNull(port, "JJC entity-flag port has not been installed");
    }

    public interface Port {
        boolean redProjectileStarted(Entity entity);

        boolean domainDecoration(Entity entity);
    }
}
