package com.miravio.jja.jujutsu.ct.jjc.display;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * JJC stores technique and entity names as translation keys; a translatable component gives back
 * its key, any other component its plain text.
 */
public final class JjaTechniqueNameKeyResolver {
    private JjaTechniqueNameKeyResolver() {
    }

    public static String jjaGetKeyOrString(@Nullable Component component) {
        if (component == null) {
            return "";
        }
        if (component.m_214077_() instanceof TranslatableContents contents) {
            return contents.m_237508_();
        }
        return component.getString();
    }
}
