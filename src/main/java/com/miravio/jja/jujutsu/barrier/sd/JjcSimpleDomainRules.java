/*
 * Holds a global switch for the simple-domain rule: install must store a supplier before enabled
 * is called, and enabled asks that supplier again on every call.
 */
package com.miravio.jja.jujutsu.barrier.sd;

import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class JjcSimpleDomainRules {
    /**
     * volatile, so a supplier installed on one thread is seen by readers on other threads.
     */
    private static volatile BooleanSupplier enabled;

    private JjcSimpleDomainRules() {}

    public static void install(BooleanSupplier enabledRule) {
        enabled = Objects.requireNonNull(enabledRule, "enabledRule");
    }

    public static boolean enabled() {
        // Throws NullPointerException with this message if install was never called.
        return Objects.requireNonNull(enabled, "JJC simple-domain rule has not been installed").getAsBoolean();
    }
}
