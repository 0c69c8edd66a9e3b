// Stand-in for Minecraft's net.minecraft.network.chat.TextColor: only the members this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor m_131270_(ChatFormatting formatting) {
        Integer color = formatting.m_126665_();
        // Builds a new TextColor on each call, where Minecraft returns one cached instance per
        // formatting, so compare with equals rather than ==.
        return color == null ? null : new TextColor(color, formatting.m_126666_());
    }

    public static TextColor m_131266_(int rgb) {
        return new TextColor(rgb, null);
    }

    public static TextColor m_131268_(String text) {
        if (text == null) return null;
        if (text.startsWith("#")) {
            try {
                return m_131266_(Integer.parseInt(text.substring(1), 16));
            } catch (NumberFormatException exception) {
                return null;
            }
        }
        ChatFormatting formatting = ChatFormatting.m_126657_(text);
        return formatting == null ? null : m_131270_(formatting);
    }

    public String m_131274_() {
        return name != null ? name : String.format("#%06X", value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TextColor color && color.value == value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }

    @Override
    public String toString() {
        return m_131274_();
    }
}
