/*
 * Holds one process-wide Port that maps each JjcAttribute to a live Attribute. install must run
 * before get, and get throws NullPointerException if no port is installed or the port returns
 * null.
 */
package com.miravio.jja.world.jjc.content;

import java.util.Objects;

import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * Facade for JJC attribute hooks owned by JJA.
 */
public final class JjcAttributes {
    /**
     * volatile so a port installed on one thread is seen by readers on other threads; a later
     * install replaces it.
     */
    private static volatile Port port;

    private JjcAttributes() {
    }

    public static void install(Port attributePort) {
        port = Objects.requireNonNull(attributePort, "attributePort");
    }

    public static Attribute get(JjcAttribute attribute) {
        return Objects.requireNonNull(
                Objects.requireNonNull(port, "JJC attribute port has not been installed")
                        .resolve(attribute)
        );
    }

    @FunctionalInterface
    public interface Port {
        Attribute resolve(JjcAttribute attribute);
    }
}
