// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: only the members this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    public static MutableComponent m_237204_(ComponentContents contents) {
        return new MutableComponent(contents, new ArrayList<>(), Style.f_131099_);
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    public MutableComponent m_6270_(Style style) {
        this.style = style == null ? Style.f_131099_ : style;
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    public MutableComponent m_130948_(Style other) {
        return m_6270_(other.m_131146_(style));
    }

    public MutableComponent m_130940_(ChatFormatting formatting) {
        return m_6270_(style.m_131164_(formatting));
    }

    public MutableComponent m_130944_(ChatFormatting... formattings) {
        return m_6270_(style.m_131152_(formattings));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && component.contents.equals(contents)
                && component.style.equals(style) && component.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    /**
     * Gives the plain text, where Minecraft's toString gives a debug form naming contents, style
     * and siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}
