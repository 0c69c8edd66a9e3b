/*
 * Pure layout math for the part health screen. resolve turns a screen size and a rows-per-side
 * count into a Bounds record of window, label, heart, model and button positions. rowY, labelY and
 * heartRowX then place single rows from those bounds. Window placement comes from JjaWindowLayout,
 * and body and footer edges from JjaWindowSkin with a bottom control band.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.client.gui.JjaWindowLayout;
import com.miravio.jja.client.gui.JjaWindowSkin;

final class PartHealthScreenLayout {
    static final int LABEL_WIDTH = 100;
    static final int MIN_LABEL_WIDTH = 52;
    static final int LABEL_HEIGHT = 20;
    static final int LABEL_HEART_GAP = 1;
    static final int HEART_SIZE = 9;
    static final int HEART_ROW_WIDTH = 72;
    static final int HEALTH_AREA_HEIGHT = 27;
    static final int DESIRED_MODEL_WIDTH = 64;
    static final int MODEL_SCALE = 90;
    /**
     * Distance from the content's vertical center down to the model's bottom y: round(0.9 × 90) =
     * 81.
     */
    private static final int MODEL_HALF_HEIGHT = Math.round(0.90F * 90.0F);

    private PartHealthScreenLayout() {
    }

    /**
     * Content runs 15 pixels inside each window side; labels hug those edges and hearts start 1
     * pixel inward of the labels. Rows span from 15 below the window top to 15 + 27 above the
     * footer. Example: windowTop 20 and footerTop 200 give rows 35 to 158.
     */
    static Bounds resolve(int screenWidth, int screenHeight, int rowCount) {
        int windowLeft = JjaWindowLayout.left(screenWidth);
        int windowTop = JjaWindowLayout.top();
        int windowWidth = JjaWindowLayout.width(screenWidth);
        int windowHeight = JjaWindowLayout.height(screenHeight);

        int contentLeft = windowLeft + 15;
        int contentRight = windowLeft + windowWidth - 15;
        int contentWidth = Math.max(1, contentRight - contentLeft);
        int labelWidth = resolveLabelWidth(contentWidth);
        int leftLabelX = contentLeft;
        int rightLabelX = contentRight - labelWidth;
        int leftHeartX = leftLabelX + labelWidth + LABEL_HEART_GAP;
        int rightHeartEdge = rightLabelX - LABEL_HEART_GAP;

        int topRowY = windowTop + 15;
        int footerTop = JjaWindowSkin.bodyBottom(windowTop, windowHeight, JjaWindowSkin.ControlBands.BOTTOM);
        int bottomRowY = Math.max(topRowY, footerTop - 15 - HEALTH_AREA_HEIGHT);

        int contentTop = JjaWindowSkin.bodyTop(windowTop, JjaWindowSkin.ControlBands.BOTTOM);
        int contentCenterY = contentTop + (footerTop - contentTop) / 2;

        return new Bounds(
                windowLeft,
                windowTop,
                windowWidth,
                windowHeight,
                labelWidth,
                leftLabelX,
                rightLabelX,
                leftHeartX,
                rightHeartEdge,
                topRowY,
                bottomRowY,
                Math.max(1, rowCount),
                windowLeft + windowWidth / 2,
                contentCenterY + MODEL_HALF_HEIGHT,
                MODEL_SCALE,
                JjaWindowSkin.bottomControlY(windowTop, windowHeight)
        );
    }

    static int resolveLabelWidth(int contentWidth) {
        // Room per side after halving the non-model width and removing a heart row and gap,
        // clamped to [52, 100]. Example: width 400 gives 95; width 300 gives 45, raised to 52.
        int available = (Math.max(1, contentWidth) - DESIRED_MODEL_WIDTH) / 2 - HEART_ROW_WIDTH - LABEL_HEART_GAP;
        return Math.max(MIN_LABEL_WIDTH, Math.min(LABEL_WIDTH, available));
    }

    /**
     * Spreads rows evenly between top and bottom and clamps the index; e.g. top 35, bottom 158, 4
     * rows: row 1 is 35 + round(41) = 76, row 2 is 117.
     */
    static int rowY(Bounds bounds, int row) {
        if (bounds.rowCount() <= 1) {
            return bounds.topRowY();
        }
        int safeRow = Math.max(0, Math.min(bounds.rowCount() - 1, row));
        return bounds.topRowY() + Math.round(
                (bounds.bottomRowY() - bounds.topRowY()) * (safeRow / (float) (bounds.rowCount() - 1))
        );
    }

    /**
     * Centers the 20-pixel label in the 27-pixel health area, 3 pixels down.
     */
    static int labelY(int healthY) {
        return healthY + (HEALTH_AREA_HEIGHT - LABEL_HEIGHT) / 2;
    }

    /**
     * Right-side rows end at the anchor and left-side rows start there; negative widths count as
     * 0.
     */
    static int heartRowX(int anchor, boolean right, int rowWidth) {
        return right ? anchor - Math.max(0, rowWidth) : anchor;
    }

    record Bounds(
            int windowLeft,
            int windowTop,
            int windowWidth,
            int windowHeight,
            int labelWidth,
            int leftLabelX,
            int rightLabelX,
            int leftHeartX,
            int rightHeartEdge,
            int topRowY,
            int bottomRowY,
            int rowCount,
            int modelCenterX,
            int modelBottomY,
            int modelScale,
            int resetButtonY
    ) {
    }
}
