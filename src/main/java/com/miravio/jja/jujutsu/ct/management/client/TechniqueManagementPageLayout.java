/*
 * Pixel geometry for a management card that shows rows in two columns beside a vertical scrollbar.
 * Every method is a pure function of the card's position and size, so callers recompute
 * coordinates each frame instead of caching them. Horizontal edges are measured inward from the
 * card border plus INSET, the scrollbar sits against the right content edge, and the two row
 * columns share the space left of it. The scroll helpers turn content and viewport heights into a
 * scroll limit and a thumb size and position.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.client.gui.JjaWindowSkin;

final class TechniqueManagementPageLayout {
  static final int INSET = 6;
  static final int ITEM_HEIGHT = 18;
  static final int ITEM_GAP = 1;
  /**
   * Equals ITEM_HEIGHT plus ITEM_GAP, so it is the distance from one row's top to the next.
   */
  static final int ITEM_STEP = 19;
  static final int GROUP_GAP = 6;
  static final int COLUMN_GAP = 4;
  static final int SCROLLBAR_WIDTH = 6;
  static final int WHEEL_STEP = 9;
  static final int SECTION_LINE_HEIGHT = 2;
  static final int ROW_BACKGROUND = 0x90000000;
  static final int HOVER_OVERLAY = 0x20FFFFFF;

  private TechniqueManagementPageLayout() {}

  /**
   * Content is inset by both the skin border and INSET on each side, mirrored in contentRight.
   */
  static int contentLeft(int cardLeft) {
    return cardLeft + JjaWindowSkin.BORDER_SIZE + INSET;
  }

  static int contentRight(int cardLeft, int cardWidth) {
    return cardLeft + cardWidth - JjaWindowSkin.BORDER_SIZE - INSET;
  }

  /**
   * Section lines reach the border edge without INSET, so they span wider than the content.
   */
  static int sectionLineLeft(int cardLeft) {
    return cardLeft + JjaWindowSkin.BORDER_SIZE;
  }

  static int sectionLineRight(int cardLeft, int cardWidth) {
    return cardLeft + cardWidth - JjaWindowSkin.BORDER_SIZE;
  }

  static int viewportTop(int cardTop) {
    return JjaWindowSkin.bodyTop(cardTop, JjaWindowSkin.ControlBands.TOP)
               + INSET;
  }

  static int viewportBottom(int cardTop, int cardHeight) {
    return cardTop + cardHeight - JjaWindowSkin.BORDER_SIZE
               - INSET;
  }

  static int scrollbarX(int cardLeft, int cardWidth) {
    return contentRight(cardLeft, cardWidth) - SCROLLBAR_WIDTH;
  }

  static int rowsRight(int cardLeft, int cardWidth) {
    return scrollbarX(cardLeft, cardWidth) - COLUMN_GAP;
  }

  /**
   * Splits the span from contentLeft to rowsRight, minus one COLUMN_GAP, into two equal columns,
   * floored at 1 for very narrow cards. For example, a 100 pixel span gives (100 - 4) / 2 = 48.
   */
  static int columnWidth(int cardLeft, int cardWidth) {
    return Math.max(1, (rowsRight(cardLeft, cardWidth) - contentLeft(cardLeft) - COLUMN_GAP) / 2);
  }

  /**
   * Column 0 starts at contentLeft, and any other column value starts one width plus COLUMN_GAP
   * further right. With width 48 that is left + 52.
   */
  static int columnX(int cardLeft, int cardWidth, int column) {
    int left = contentLeft(cardLeft);
    int width = columnWidth(cardLeft, cardWidth);
    return column == 0 ? left : left + width + COLUMN_GAP;
  }

  /**
   * Zero when the content fits, so scroll can never go negative.
   */
  static int maxScroll(int contentHeight, int viewportHeight) {
    return Math.max(0, contentHeight - viewportHeight);
  }

  /**
   * Returns 0 when nothing scrolls, so callers can skip the thumb. Otherwise the thumb is
   * proportional but at least 32 and at most viewportHeight - 8. For example, viewport 100 and
   * content 400 give 100*100/400 = 25, raised to 32.
   */
  static int thumbHeight(int viewportHeight, int contentHeight) {
    if (contentHeight <= viewportHeight) {
      return 0;
    }
    return Math.min(
        viewportHeight - 8,
        Math.max(
            32,
            viewportHeight * viewportHeight / Math.max(1, contentHeight)
        )
    );
  }

  /**
   * Maps scroll linearly onto the free track length. With viewport 100, content 400, thumb 32 and
   * scroll 150, maxScroll is 300 and the offset is 68*150/300 = 34.
   */
  static int thumbY(int trackTop, int viewportHeight, int contentHeight, int scroll) {
    int thumbHeight = thumbHeight(viewportHeight, contentHeight);
    int maxScroll = maxScroll(contentHeight, viewportHeight);
    return trackTop + (maxScroll == 0
                           ? 0
                           : (viewportHeight - thumbHeight) * scroll / maxScroll);
  }
}
