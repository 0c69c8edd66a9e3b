/*
 * Adjusts six-eyes HUD text drawn by upstream code: x and y helpers recentre the body-health block
 * and the target-name line around a fixed offset from the upstream x. Detection helpers recognise
 * a body-health block or part line after stripping leading § codes. resolveBodyHealthLineSegments
 * cuts a part line into BodyHealthTextSegment pieces whose H and T values take the colour from
 * crystalSelfDestructRedColor. The Font overloads return the upstream x unchanged when font or
 * text is null.
 */
package com.miravio.jja.hook.jujutsucraft.client;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;

/**
 * Centers six-eyes HUD body-health and target-name text and splits body-health
 * lines into colored segments.
 */
public final class OverlaySixEyesOverlayHook {
	private static final int UPSTREAM_SIX_EYES_CENTER_OFFSET = 45;
	private static final int UPSTREAM_TARGET_NAME_Y_ABOVE_CENTER = 121;
	/**
	 * Vertical step between body-health lines.
	 */
	private static final int LINE_HEIGHT = 9;
	/**
	 * Used only when DARK_RED yields no colour.
	 */
	private static final int FALLBACK_CRYSTAL_SELF_DESTRUCT_RED = 0xAA0000;

	private OverlaySixEyesOverlayHook() {
	}

	public static int resolveBodyHealthTextX(
			Font font,
			String text,
			int upstreamX,
			int lineIndex) {
		if (font == null || text == null) {
			return upstreamX;
		}

		return resolveBodyHealthTextX(font.m_92895_(text), upstreamX, lineIndex);
	}

	static int resolveBodyHealthTextX(
			int textWidth,
			int upstreamX,
			int lineIndex) {
		return resolveBodyHealthTextX(textWidth, upstreamX, lineIndex, false);
	}

	public static int resolveBodyHealthTextX(
			Font font,
			String text,
			int upstreamX,
			int lineIndex,
			boolean standalonePartLine) {
		if (font == null || text == null) {
			return upstreamX;
		}

		return resolveBodyHealthTextX(
				font.m_92895_(text),
				upstreamX,
				lineIndex,
				standalonePartLine);
	}

	static int resolveBodyHealthTextX(
			int textWidth,
			int upstreamX,
			int lineIndex,
			boolean standalonePartLine) {
		if (lineIndex != 1 && !(standalonePartLine && lineIndex == 0)) {
			return upstreamX;
		}

		return upstreamX
				+ UPSTREAM_SIX_EYES_CENTER_OFFSET
				- Math.max(0, textWidth) / 2;
	}

	public static boolean isSixEyesTargetNameLine(
			int upstreamX,
			int upstreamY,
			int screenWidth,
			int screenHeight) {
		// Matches by exact position with integer division; a 320x240 screen expects x 115 and y
		// -1.
		return upstreamX == screenWidth / 2 - UPSTREAM_SIX_EYES_CENTER_OFFSET
				&& upstreamY == screenHeight / 2 - UPSTREAM_TARGET_NAME_Y_ABOVE_CENTER;
	}

	public static int resolveSixEyesTargetNameTextX(
			Font font,
			String text,
			int upstreamX) {
		if (font == null || text == null) {
			return upstreamX;
		}

		return resolveSixEyesTargetNameTextX(font.m_92895_(text), upstreamX);
	}

	static int resolveSixEyesTargetNameTextX(
			int textWidth,
			int upstreamX) {
		return upstreamX
				+ UPSTREAM_SIX_EYES_CENTER_OFFSET
				- Math.max(0, textWidth) / 2;
	}

	public static int resolveBodyHealthTextY(
			int upstreamY,
			int lineIndex) {
		// Negative indices clamp to 0; upstreamY 50 and lineIndex 2 give 68.
		return upstreamY + Math.max(0, lineIndex) * LINE_HEIGHT;
	}

	public static String[] splitBodyHealthTextBlock(String text) {
		// \R splits on any line break, and limit -1 keeps trailing empty lines; null gives an
		// empty array.
		return text == null ? new String[0] : text.split("\\R", -1);
	}

	public static boolean isBodyHealthTextBlock(String text) {
		// Only codes at the start of the whole block are stripped, so later lines keep theirs.
		String visibleText = stripLeadingFormatting(text);
		String[] lines = splitBodyHealthTextBlock(visibleText);
		// A null block reaches here as an empty array and fails both checks below.
		if (lines.length == 1) {
			return isBodyHealthPartLine(lines[0]);
		}

		return lines.length > 1
				&& lines[0].startsWith("Health: ")
				&& isBodyHealthPartLine(lines[1]);
	}

	public static boolean isBodyHealthPartLine(String text) {
		String visibleText = stripLeadingFormatting(text);
		// "H20/20" passes, while "Health: 5" fails because its second character is not a digit.
		return visibleText != null
				&& visibleText.length() > 1
				&& visibleText.charAt(0) == 'H'
				&& Character.isDigit(visibleText.charAt(1))
				&& visibleText.contains("/");
	}

	public static List<BodyHealthTextSegment> resolveBodyHealthLineSegments(String line) {
		if (line == null || line.isEmpty()) {
			return List.of();
		}

		ArrayList<BodyHealthTextSegment> segments = new ArrayList<>();
		int index = appendCorePartSegments(segments, line, 0, 'H');
		// Index 0 means the line does not start with H, so it stays one uncoloured segment.
		if (index == 0) {
			return List.of(new BodyHealthTextSegment(line, null));
		}

		int torsoStart = index;
		while (torsoStart < line.length() && Character.isWhitespace(line.charAt(torsoStart))) {
			torsoStart++;
		}
		appendDefaultSegment(segments, line.substring(index, torsoStart));

		int afterTorso = appendCorePartSegments(segments, line, torsoStart, 'T');
		if (afterTorso == torsoStart) {
			appendDefaultSegment(segments, line.substring(torsoStart));
			return segments;
		}
		index = afterTorso;

		// E.g. "H20/20 T15/30 x" yields H, red 20/20, a space, T, red 15/30, then " x".
		appendDefaultSegment(segments, line.substring(index));
		return segments;
	}

	public static int crystalSelfDestructRedColor() {
		Integer armedColor = ChatFormatting.DARK_RED.m_126665_();
		return armedColor == null ? FALLBACK_CRYSTAL_SELF_DESTRUCT_RED : armedColor;
	}

	private static String stripLeadingFormatting(String text) {
		if (text == null) {
			return null;
		}

		int index = 0;
		// Skips § code pairs; a lone trailing § stays because a pair needs two characters.
		while (index + 1 < text.length() && text.charAt(index) == '\u00a7') {
			index += 2;
		}

		return text.substring(index);
	}

	private static int appendCorePartSegments(
			List<BodyHealthTextSegment> segments,
			String line,
			int index,
			char label) {
		// A missing label appends nothing and returns the index unchanged.
		if (index >= line.length() || line.charAt(index) != label) {
			return index;
		}

		appendDefaultSegment(segments, String.valueOf(label));
		int valueStart = index + 1;
		int valueEnd = valueStart;
		while (valueEnd < line.length() && isBodyHealthValueCharacter(line.charAt(valueEnd))) {
			valueEnd++;
		}
		// A label without digits still adds its label segment and returns the index just past it.
		if (valueEnd > valueStart) {
			segments.add(new BodyHealthTextSegment(
					line.substring(valueStart, valueEnd),
					crystalSelfDestructRedColor()));
		}

		return valueEnd;
	}

	private static boolean isBodyHealthValueCharacter(char character) {
		return Character.isDigit(character) || character == '/';
	}

	private static void appendDefaultSegment(List<BodyHealthTextSegment> segments, String text) {
		if (!text.isEmpty()) {
			segments.add(new BodyHealthTextSegment(text, null));
		}
	}

	public record BodyHealthTextSegment(String text, @Nullable Integer colorOverride) {
		public int resolveColor(int defaultColor) {
			return this.colorOverride == null ? defaultColor : this.colorOverride;
		}
	}
}
