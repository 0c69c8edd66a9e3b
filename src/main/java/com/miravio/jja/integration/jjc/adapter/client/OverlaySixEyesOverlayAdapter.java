package com.miravio.jja.integration.jjc.adapter.client;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class OverlaySixEyesOverlayAdapter {

    /**
     * Added to the anchor x to get the centering column; also used to recognize the target name's
     * x.
     */
    private static final int JJC_SIX_EYES_CENTER_OFFSET = 45;
    /**
     * How far above the screen's vertical center the target name line must sit to match.
     */
    private static final int JJC_TARGET_NAME_Y_ABOVE_CENTER = 121;
    private static final int LINE_HEIGHT = 9;
    /**
     * Used only when DARK_RED reports no color.
     */
    private static final int FALLBACK_CRYSTAL_SELF_DESTRUCT_RED = 0xAA0000;

    private OverlaySixEyesOverlayAdapter() {}

    /**
     * Measures the text with the font and delegates; a null font or text keeps the original x.
     */
    public static int resolveBodyHealthTextX(Font font, String text, int originalX, int line) {
        if (font == null || text == null) {
            return originalX;
        }
        return resolveBodyHealthTextX(font.m_92895_(text), originalX, line);
    }

    static int resolveBodyHealthTextX(int textWidth, int originalX, int line) {
        return resolveBodyHealthTextX(textWidth, originalX, line, false);
    }

    /**
     * Like the four-argument form, but also lets a lone part line at index 0 be centered.
     */
    public static int resolveBodyHealthTextX(
            Font font,
            String text,
            int originalX,
            int line,
            boolean isolatedPartLine
    ) {
        if (font == null || text == null) {
            return originalX;
        }
        return resolveBodyHealthTextX(font.m_92895_(text), originalX, line, isolatedPartLine);
    }

    static int resolveBodyHealthTextX(int textWidth, int originalX, int line, boolean isolatedPartLine) {
        if (line != 1 && (!isolatedPartLine || line != 0)) {
            return originalX;
        }

        return originalX + JJC_SIX_EYES_CENTER_OFFSET - Math.max(0, textWidth) / 2;
    }

    /**
     * Requires the exact drawing spot: on an 854 by 480 screen, x must be 427 - 45 = 382 and y
     * must be 240 - 121 = 119.
     */
    public static boolean isSixEyesTargetNameLine(int x, int y, int screenWidth, int screenHeight) {
        return x == screenWidth / 2 - JJC_SIX_EYES_CENTER_OFFSET
                && y == screenHeight / 2 - JJC_TARGET_NAME_Y_ABOVE_CENTER;
    }

    public static int resolveSixEyesTargetNameTextX(Font font, String text, int originalX) {
        if (font == null || text == null) {
            return originalX;
        }
        return resolveSixEyesTargetNameTextX(font.m_92895_(text), originalX);
    }

    /**
     * Example: width 40 at x 382 gives 382 + 45 - 20 = 407.
     */
    static int resolveSixEyesTargetNameTextX(int textWidth, int originalX) {
        return originalX + JJC_SIX_EYES_CENTER_OFFSET - Math.max(0, textWidth) / 2;
    }

    public static int resolveBodyHealthTextY(int originalY, int line) {
        return originalY + Math.max(0, line) * LINE_HEIGHT;
    }

    /**
     * Keeps only the first line; a null text comes back as null because the split yields no lines.
     */
    public static String resolveNativeBodyHealthText(String text) {
        String[] lines = splitBodyHealthTextBlock(text);
        return lines.length == 0 ? text : lines[0];
    }

    /**
     * Centers the first line as an isolated part line when it is one, otherwise leaves x alone.
     */
    public static int resolveNativeBodyHealthTextX(Font font, String text, int originalX) {
        String nativeText = resolveNativeBodyHealthText(text);
        return isBodyHealthPartLine(nativeText)
                ? resolveBodyHealthTextX(font, nativeText, originalX, 0, true)
                : originalX;
    }

    /**
     * Empty lines are skipped but still use up an index, so the lines below them keep their
     * spacing.
     */
    public static void drawBodyHealthAfterNative(
            GuiGraphics graphics,
            Font font,
            String text,
            int originalX,
            int originalY,
            int color,
            boolean dropShadow
    ) {
        String[] lines = splitBodyHealthTextBlock(text);

        for (int index = 0; index < lines.length; index++) {
            String line = lines[index];
            if (line.isEmpty()) {
                continue;
            }
            // The first line is drawn here only when it is a part line.
            if (index == 0 && !isBodyHealthPartLine(line)) {
                continue;
            }
            // A part line is isolated only when it is the whole block, which lets it be centered
            // at index 0. Lines from index 2 on keep originalX.
            boolean isolatedPartLine = lines.length == 1 && isBodyHealthPartLine(line);
            int x = resolveBodyHealthTextX(font, line, originalX, index, isolatedPartLine);
            int y = resolveBodyHealthTextY(originalY, index);
            // Part lines are drawn piecewise so their numbers get the override color.
            if (isBodyHealthPartLine(line)) {
                drawBodyHealthPartLine(graphics, font, line, x, y, color, dropShadow);
            } else {
                graphics.m_280056_(font, line, x, y, color, dropShadow);
            }
        }
    }

    /**
     * Splits on any line-break sequence and keeps trailing empty strings, so a text ending in a
     * break yields a final empty line; null yields no lines.
     */
    public static String[] splitBodyHealthTextBlock(String text) {
        return text == null ? new String[0] : text.split("\\R", -1);
    }

    /**
     * Leading formatting is stripped from the whole text first. A null text gives no lines and so
     * returns false.
     */
    public static boolean isBodyHealthTextBlock(String text) {
        String rawText = stripLeadingFormatting(text);
        String[] lines = splitBodyHealthTextBlock(rawText);
        if (lines.length == 1) {
            return isBodyHealthPartLine(lines[0]);
        }
        return lines.length > 1
                && lines[0].startsWith("Health: ")
                && isBodyHealthPartLine(lines[1]);
    }

    /**
     * Leading § codes are ignored; H20/20 passes, while Health: 20/20 fails because its second
     * character is not a digit.
     */
    public static boolean isBodyHealthPartLine(String value) {
        String rawValue = stripLeadingFormatting(value);
        return rawValue != null
                && rawValue.length() > 1
                && rawValue.charAt(0) == 'H'
                && Character.isDigit(rawValue.charAt(1))
                && rawValue.contains("/");
    }

    /**
     * Formatting codes are not stripped here. Example: H20/20 T15/20 x gives H, a red 20/20, a
     * space, T, a red 15/20, then " x".
     */
    public static List<BodyHealthTextSegment> resolveBodyHealthLineSegments(String line) {
        if (line == null || line.isEmpty()) {
            return List.of();
        }

        List<BodyHealthTextSegment> segments = new ArrayList<>();
        int nextIndex = appendCorePartSegments(segments, line, 0, 'H');
        // No H at the start, so the whole line stays one default-colored segment.
        if (nextIndex == 0) {
            return List.of(new BodyHealthTextSegment(line, null));
        }

        int torsoStart = nextIndex;
        while (torsoStart < line.length() && Character.isWhitespace(line.charAt(torsoStart))) {
            torsoStart++;
        }
        appendDefaultSegment(segments, line.substring(nextIndex, torsoStart));

        nextIndex = appendCorePartSegments(segments, line, torsoStart, 'T');
        // With no T after the whitespace, the rest of the line stays default-colored.
        if (nextIndex == torsoStart) {
            appendDefaultSegment(segments, line.substring(torsoStart));
            return segments;
        }
        appendDefaultSegment(segments, line.substring(nextIndex));
        return segments;
    }

    /**
     * DARK_RED's color when it reports one, else the fallback constant.
     */
    public static int crystalSelfDestructRedColor() {
        Integer color = ChatFormatting.DARK_RED.m_126665_();
        return color == null ? FALLBACK_CRYSTAL_SELF_DESTRUCT_RED : color;
    }

    /**
     * Advances x by each segment's measured width so the segments join without gaps.
     */
    private static void drawBodyHealthPartLine(
            GuiGraphics graphics,
            Font font,
            String line,
            int x,
            int y,
            int color,
            boolean dropShadow
    ) {
        int drawX = x;
        for (BodyHealthTextSegment segment : resolveBodyHealthLineSegments(line)) {
            graphics.m_280056_(font, segment.text(), drawX, y, segment.resolveColor(color), dropShadow);
            drawX += font.m_92895_(segment.text());
        }
    }

    /**
     * Skips leading two-character § codes, but a lone § at the end stays. Example: §c§lH5/10
     * becomes H5/10.
     */
    private static String stripLeadingFormatting(String value) {
        if (value == null) {
            return null;
        }
        int index = 0;
        while (index + 1 < value.length() && value.charAt(index) == '\u00A7') {
            index += 2;
        }
        return value.substring(index);
    }

    /**
     * Returns the index after the value run, or start unchanged when the label is absent. A label
     * with no digits still adds its label segment.
     */
    private static int appendCorePartSegments(
            List<BodyHealthTextSegment> segments,
            String line,
            int start,
            char label
    ) {
        if (start >= line.length() || line.charAt(start) != label) {
            return start;
        }

        appendDefaultSegment(segments, String.valueOf(label));
        int valueStart = start + 1;
        int valueEnd = valueStart;
        while (valueEnd < line.length() && isBodyHealthValueCharacter(line.charAt(valueEnd))) {
            valueEnd++;
        }
        if (valueEnd > valueStart) {
            segments.add(new BodyHealthTextSegment(
                    line.substring(valueStart, valueEnd),
                    crystalSelfDestructRedColor()
            ));
        }
        return valueEnd;
    }

    private static boolean isBodyHealthValueCharacter(char value) {
        return Character.isDigit(value) || value == '/';
    }

    /**
     * Empty text adds nothing, so segment lists hold no empty pieces.
     */
    private static void appendDefaultSegment(List<BodyHealthTextSegment> segments, String text) {
        if (!text.isEmpty()) {
            segments.add(new BodyHealthTextSegment(text, null));
        }
    }

    /**
     * A null override falls back to the caller's default color.
     */
    public record BodyHealthTextSegment(String text, @Nullable Integer colorOverride) {
        public int resolveColor(int defaultColor) {
            return colorOverride == null ? defaultColor : colorOverride.intValue();
        }
    }
}
