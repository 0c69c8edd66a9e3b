/*
 * Text not starting with { is returned as is; otherwise it is parsed as component JSON and
 * flattened to plain text, throwing when parsing yields null.
 */
package com.miravio.jja.integration.jjc.adapter.client;

import net.minecraft.network.chat.Component;

public final class SixEyesDataLineDecoder {
    private SixEyesDataLineDecoder() {}

    public static String decode(String encodedText) {
        if (!encodedText.startsWith("{")) {
            return encodedText;
        }

        Component component = Component.Serializer.m_130701_(encodedText);
        if (component == null) {
            throw new IllegalStateException("Invalid Six Eyes display Component JSON");
        }
        return component.getString();
    }
}
