/*
 * Steps a technique select id through the range 0 to 21, wrapping at both ends.
 */
package com.miravio.jja.feature.jja.technique.shared.selection;

public final class TechniqueSelectionWindow {
    public static final double MIN_SELECT_ID = 0.0D;
    public static final double MAX_SELECT_ID = 21.0D;

    private TechniqueSelectionWindow() {
    }

    /**
     * Moves one step and wraps past either bound: 21 moving forward gives 0, and 0 in reverse
     * gives 21.
     */
    public static double advance(double select, boolean reverse) {
        double next = select + (reverse ? -1.0D : 1.0D);
        if (next < MIN_SELECT_ID) {
            return MAX_SELECT_ID;
        }
        if (next > MAX_SELECT_ID) {
            return MIN_SELECT_ID;
        }
        return next;
    }
}
