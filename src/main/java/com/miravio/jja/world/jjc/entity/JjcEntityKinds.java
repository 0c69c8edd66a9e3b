/*
 * Wraps a JjcEntityKindPort set by install. is and hasClassName return false for null input
 * without touching the port; for any other input they require the port to be installed.
 */
package com.miravio.jja.world.jjc.entity;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Facade for JJC class-identity checks requested by JJA rules.
 */
public final class JjcEntityKinds {
    private static volatile JjcEntityKindPort port;

    private JjcEntityKinds() {
    }

    public static void install(JjcEntityKindPort entityKindPort) {
        port = Objects.requireNonNull(entityKindPort, "entityKindPort");
    }

    /**
     * The null check short-circuits, so is(null, kind) returns false even before install.
     */
    public static boolean is(@Nullable Entity entity, JjcEntityKind kind) {
        return entity != null && installedPort().is(entity, kind);
    }

    public static boolean hasClassName(@Nullable String className, JjcEntityKind kind) {
        return className != null && installedPort().hasClassName(className, kind);
    }

    private static JjcEntityKindPort installedPort() {
        // Throws NullPointerException with this message when install has not run.
        return Objects.requireNonNull(port, "JJC entity-kind port has not been installed");
    }
}
