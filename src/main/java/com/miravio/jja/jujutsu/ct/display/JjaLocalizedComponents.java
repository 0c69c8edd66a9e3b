/*
 * Builds chat components from translation keys and literal text. Multi-part names are joined with
 * the ": " separator, so that each part is translated on its own. canonicalTranslation undoes that
 * joining by splitting a combined name back into its keys.
 */
package com.miravio.jja.jujutsu.ct.display;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class JjaLocalizedComponents {
    private static final String KEY_SEPARATOR = ": ";

    private JjaLocalizedComponents() {
    }

    public static MutableComponent empty() {
        return Component.m_237119_();
    }

    public static MutableComponent literal(String text) {
        // Null text becomes an empty literal.
        return Component.m_237113_(text == null ? "" : text);
    }

    public static MutableComponent translatable(String key, Object... args) {
        return Component.m_237110_(key, args);
    }

    public static MutableComponent joinTranslated(String... keys) {
        MutableComponent component = Component.m_237119_();
        // The separator goes only between keys, so keys a and b yield a, ": ", b, and a single key
        // gets no separator.
        for (int index = 0; index < keys.length; index++) {
            if (index > 0) {
                component.m_130946_(KEY_SEPARATOR);
            }
            component.m_7220_(Component.m_237115_(keys[index]));
        }
        return component;
    }

    public static MutableComponent translatableWithSuffix(String key, String suffix) {
        return Component.m_237119_()
                .m_7220_(Component.m_237115_(key))
                .m_130946_(suffix == null ? "" : suffix);
    }

    public static MutableComponent canonicalTranslation(String canonicalName) {
        if (canonicalName == null || canonicalName.isEmpty()) {
            return Component.m_237119_();
        }
        // A name without the separator is used as one whole translation key.
        if (!canonicalName.contains(KEY_SEPARATOR)) {
            return Component.m_237115_(canonicalName);
        }
        // Example: "x: y" becomes translated x, a literal ": " and translated y. split drops
        // trailing empty segments, so "x: " yields only x.
        String[] segments = canonicalName.split(KEY_SEPARATOR);
        MutableComponent component = Component.m_237119_();
        for (int index = 0; index < segments.length; index++) {
            if (index > 0) {
                component.m_130946_(KEY_SEPARATOR);
            }
            component.m_7220_(Component.m_237115_(segments[index]));
        }
        return component;
    }

    public static boolean hasText(Component component) {
        // True when m_7360_ is non-empty or when m_214077_ differs from the value on a fresh empty
        // component.
        return component != null
                && (!component.m_7360_().isEmpty() || !component.m_214077_().equals(Component.m_237119_().m_214077_()));
    }
}
