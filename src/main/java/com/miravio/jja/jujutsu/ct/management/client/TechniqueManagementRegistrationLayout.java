/*
 * Card-relative geometry for the registration view: a heading band below the window's top
 * controls, then a viewport holding two side-by-side lists, with slots on the left and candidates
 * on the right. Instance methods read the card rectangle from commonLayout on every call, while
 * the static resolve methods hold the pure arithmetic so it can be computed from raw values.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.client.gui.JjaWindowSkin;

final class TechniqueManagementRegistrationLayout {
  static final int CONTENT_INSET = 6;
  static final int COLUMN_GAP = 4;
  static final int HEADING_HEIGHT = 18;
  private final TechniqueManagementScreenContext context;

  TechniqueManagementRegistrationLayout(TechniqueManagementScreenContext context) {
    this.context = context;
  }

  int headingY() {
    return resolveHeadingY(this.context.commonLayout.cardTop());
  }

  int viewportTop() {
    return resolveViewportTop(this.context.commonLayout.cardTop());
  }

  /**
   * Clamped to at least one pixel below viewportTop, so the viewport height never reaches zero or
   * below on a short card.
   */
  int viewportBottom() {
    return Math.max(
        viewportTop() + 1,
        this.context.commonLayout.cardTop()
            + this.context.commonLayout.cardHeight()
            - JjaWindowSkin.BORDER_SIZE
    );
  }

  /**
   * 18 is taken from the card width before the split, which narrows both columns.
   */
  int columnWidth() {
    return resolveColumnWidth(this.context.commonLayout.cardWidth() - 18);
  }

  /**
   * Two insets and one gap are removed, then the rest is halved; a card width of 200 gives (200 -
   * 12 - 4) / 2 = 92.
   */
  static int resolveColumnWidth(int cardWidth) {
    return Math.max(1, (cardWidth - CONTENT_INSET * 2 - COLUMN_GAP) / 2);
  }

  static int resolveHeadingY(int cardTop) {
    return JjaWindowSkin.bodyTop(cardTop, JjaWindowSkin.ControlBands.TOP)
               + CONTENT_INSET;
  }

  static int resolveViewportTop(int cardTop) {
    return resolveHeadingY(cardTop) + HEADING_HEIGHT;
  }

  int slotListX() {
    return this.context.commonLayout.cardLeft()
               + JjaWindowSkin.BORDER_SIZE
               + CONTENT_INSET;
  }

  int candidateListX() {
    return slotListX() + columnWidth() + COLUMN_GAP;
  }

  /**
   * The hit area starts at the heading, not the viewport, and spans both columns plus the gap
   * between them.
   */
  boolean contains(double mouseX, double mouseY) {
    return this.context.commonLayout.isMouseOverArea(
        mouseX,
        mouseY,
        slotListX(),
        headingY(),
        columnWidth() * 2 + COLUMN_GAP,
        viewportBottom() - headingY()
    );
  }
}
