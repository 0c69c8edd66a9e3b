package com.miravio.jja.world.jjc.content;

import java.util.Locale;

/**
 * JJA identity for a JJC attribute.
 *
 * <p>The installed {@link JjcAttributes.Port} resolves this value to JJC's current attribute
 * instance.
 */
public enum JjcAttribute {
    ANIMATION_1,
    ANIMATION_2,
    PROFESSION,
    SIZE;

    /**
     * Returns JJC's registry path for this attribute.
     */
    public String registryPath() {
        // The registry path is the constant name lowercased, so renaming a constant changes the
        // path it resolves.
        return name().toLowerCase(Locale.ROOT);
    }
}
