/*
 * Turns a stored Six Eyes display line into plain text. Text not starting with "{" passes through
 * unchanged. Anything else is parsed as chat Component JSON and flattened, and a null parse
 * throws.
 */
package com.miravio.jja.mixin.jjc.client;

import net.minecraft.network.chat.Component;

final class SixEyesDataLineDecoder {
    private SixEyesDataLineDecoder() {
    }

    static String decode(String stored) {
        if (!stored.startsWith("{")) {
            return stored;
        }
        Component component = Component.Serializer.m_130701_(stored);
        if (component == null) {
            throw new IllegalStateException("Invalid Six Eyes display Component JSON");
        }
        return component.getString();
    }
}
