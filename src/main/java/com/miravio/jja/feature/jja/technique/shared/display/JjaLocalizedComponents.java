/*
 * Builds chat components for translated text, turning null text into an empty string. Labels with
 * several keys become one translated part per key, joined by the literal ": ".
 * canonicalTranslation splits a stored "a: b" string back into that same shape.
 */
package com.miravio.jja.feature.jja.technique.shared.display;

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
        return Component.m_237113_(text == null ? "" : text);
    }

    public static MutableComponent translatable(String key, Object... args) {
        return Component.m_237110_(key, args);
    }

    /**
     * With no keys the result is an empty component. Keys a and b give translate(a), then ": ",
     * then translate(b).
     */
    public static MutableComponent joinTranslated(String... keys) {
        MutableComponent component = Component.m_237119_();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                component.m_130946_(KEY_SEPARATOR);
            }
            component.m_7220_(Component.m_237115_(keys[i]));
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
        // A name without the separator is treated as one whole translation key.
        if (!canonicalName.contains(KEY_SEPARATOR)) {
            return Component.m_237115_(canonicalName);
        }
        // split takes a regex, but ": " holds no special characters, so it splits literally. A
        // trailing separator leaves no empty last key, while a leading one gives an empty first
        // key.
        String[] segments = canonicalName.split(KEY_SEPARATOR);
        MutableComponent component = Component.m_237119_();
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                component.m_130946_(KEY_SEPARATOR);
            }
            component.m_7220_(Component.m_237115_(segments[i]));
        }
        return component;
    }

    public static boolean hasText(Component component) {
        // The check uses the rendered string, so a component whose parts all render empty counts
        // as having no text.
        return component != null && !component.getString().isEmpty();
    }
}
