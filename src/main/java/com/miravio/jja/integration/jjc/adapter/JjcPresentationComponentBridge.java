/*
 * Carries rich chat components through paths that keep only plain strings. encode serializes a
 * component to JSON and Base64url-encodes it without padding between a private-use prefix and
 * suffix. restore scans a literal component for those tokens, decodes each back into a component
 * and rebuilds the text around it, turning legacy section-sign codes into styles. The prefix
 * embeds a UUID chosen when the class loads, so only tokens made in the same running process are
 * recognized.
 */
package com.miravio.jja.integration.jjc.adapter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.LiteralContents;

public final class JjcPresentationComponentBridge {
    private static final String PREFIX = "\uf8ffjja-component:" + UUID.randomUUID() + ":";
    private static final String SUFFIX = ":\uf8fe";

    private JjcPresentationComponentBridge() {
    }

    public static String encode(Component component) {
        String json = Component.Serializer.m_130703_(component);
        String payload = Base64.getUrlEncoder()
                .withoutPadding()
                .encodeToString(json.getBytes(StandardCharsets.UTF_8));
        return PREFIX + payload + SUFFIX;
    }

    /**
     * Anything that is not a mutable literal containing PREFIX comes back as the same object.
     * Otherwise the result starts empty with the source's style.
     */
    public static Component restore(Component source) {
        if (!(source instanceof MutableComponent mutableSource)
                || !(mutableSource.m_214077_() instanceof LiteralContents literal)
                || !literal.f_237368_().contains(PREFIX)) {
            return source;
        }

        MutableComponent result = Component.m_237119_().m_130948_(mutableSource.m_7383_());
        Style baseStyle = mutableSource.m_7383_();
        Style legacyStyle = baseStyle;
        String value = literal.f_237368_();
        int cursor = 0;
        while (cursor < value.length()) {
            int start = value.indexOf(PREFIX, cursor);
            if (start < 0) {
                // No further token, so the rest of the text is appended and the loop ends.
                legacyStyle = appendLegacyText(result, value.substring(cursor), legacyStyle, baseStyle);
                break;
            }
            legacyStyle = appendLegacyText(result, value.substring(cursor, start), legacyStyle, baseStyle);
            int payloadStart = start + PREFIX.length();
            int end = value.indexOf(SUFFIX, payloadStart);
            if (end < 0) {
                // A prefix with no following suffix throws instead of showing the raw payload.
                throw new IllegalStateException("Truncated JJC presentation Component token");
            }
            MutableComponent decoded = decode(value.substring(payloadStart, end)).m_6881_();
            // The decoded style is combined with the legacy style reached so far, so a color code
            // before the token can carry into it. Example: "§cHi " then a token gives a red "Hi "
            // and a token styled against red.
            decoded.m_6270_(decoded.m_7383_().m_131146_(legacyStyle));
            result.m_7220_(decoded);
            cursor = end + SUFFIX.length();
        }
        // The source's own siblings are copied after the rebuilt text, keeping their order.
        mutableSource.m_7360_().forEach(sibling -> result.m_7220_(sibling.m_6881_()));
        return result;
    }

    /**
     * Returns the style in effect at the end, so formatting carries across tokens: in "§aA",
     * token, "B", B is still green. A lone trailing § is dropped. Codes the lookup does not
     * recognize are removed without changing style. §r returns to the source's base style.
     */
    private static Style appendLegacyText(MutableComponent result, String text, Style style, Style defaultStyle) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char current = text.charAt(i);
            if (current != '\u00a7') {
                buffer.append(current);
                continue;
            }
            if (i + 1 >= text.length()) {
                break;
            }
            // Text before each code is flushed under the old style, so every run keeps its own
            // style.
            appendLiteral(result, buffer, style);
            ChatFormatting formatting = ChatFormatting.m_126645_(text.charAt(++i));
            if (formatting != null) {
                style = formatting == ChatFormatting.RESET ? defaultStyle : style.m_131164_(formatting);
            }
        }
        appendLiteral(result, buffer, style);
        return style;
    }

    private static void appendLiteral(MutableComponent result, StringBuilder buffer, Style style) {
        // Empty runs add no component.
        if (buffer.isEmpty()) {
            return;
        }
        result.m_7220_(Component.m_237113_(buffer.toString()).m_6270_(style));
        buffer.setLength(0);
    }

    /**
     * Base64 errors from the decoder are rethrown as IllegalStateException, and a null parse
     * result is rejected the same way.
     */
    private static Component decode(String token) {
        try {
            byte[] bytes = Base64.getUrlDecoder().decode(token);
            Component component = Component.Serializer.m_130701_(new String(bytes, StandardCharsets.UTF_8));
            if (component == null) {
                throw new IllegalStateException("Empty JJC presentation Component token");
            }
            return component;
        } catch (IllegalArgumentException exception) {
            throw new IllegalStateException("Invalid JJC presentation Component token", exception);
        }
    }
}
