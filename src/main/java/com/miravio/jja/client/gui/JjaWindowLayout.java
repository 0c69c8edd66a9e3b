/*
 * Computes a window rectangle inset OUTER_MARGIN from the screen edges, with each dimension
 * clamped to at least 1.
 */
package com.miravio.jja.client.gui;

public final class JjaWindowLayout {
    public static final int OUTER_MARGIN = 30;
    public static final int CONTENT_INSET = 15;

    private JjaWindowLayout() {
    }

    /**
     * A 300-wide screen gives width 240 and left 30. On a 40-wide screen, width clamps from -20 to
     * 1, and left becomes (40-1)/2 = 19.
     */
    public static int width(int screenWidth) {
        return Math.max(1, screenWidth - OUTER_MARGIN * 2);
    }

    public static int height(int screenHeight) {
        return Math.max(1, screenHeight - OUTER_MARGIN * 2);
    }

    public static int left(int screenWidth) {
        return (screenWidth - width(screenWidth)) / 2;
    }

    public static int top() {
        return OUTER_MARGIN;
    }
}
