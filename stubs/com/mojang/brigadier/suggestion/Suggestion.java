// Stand-in for the Brigadier library's com.mojang.brigadier.suggestion.Suggestion: one completion.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public class Suggestion {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    public Message getTooltip() {
        return tooltip;
    }

    @Override
    public String toString() {
        // Gives only the text, unlike Brigadier, whose string also shows the range and tooltip.
        return text;
    }
}
