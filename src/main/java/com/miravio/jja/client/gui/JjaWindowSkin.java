/*
 * Builds the tiled texture pieces for a bordered window. The pieces are a stone body fill,
 * optional control strips above or below it, and a frame made of four corners and four edges cut
 * from a 256x256 atlas. regions computes the pieces, and render draws them in list order. The
 * helper methods report the y positions that controls and body content should use for the same
 * window.
 */
package com.miravio.jja.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class JjaWindowSkin {
    public static final int ATLAS_SIZE = 256;
    public static final int BORDER_SIZE = 9;
    public static final int CONTROL_HEIGHT = 20;
    /**
     * The inner band height is the 9-pixel border plus the 20-pixel control height, which is 29.
     */
    public static final int CONTROL_BAND_INNER_HEIGHT = BORDER_SIZE + CONTROL_HEIGHT;
    public static final int CONTROL_BAND_SIZE = BORDER_SIZE + CONTROL_BAND_INNER_HEIGHT;
    public static final int STONE_SIZE = 16;
    private static final ResourceLocation WINDOW = ResourceLocation.fromNamespaceAndPath("jja",
            "textures/gui/technique_management_window.png");
    private static final ResourceLocation STONE = ResourceLocation.fromNamespaceAndPath("minecraft",
            "textures/gui/advancements/backgrounds/stone.png");

    private JjaWindowSkin() {
    }

    /**
     * Draws in list order, so the frame is painted after the body fill and the bands. A null
     * controlBands draws no bands.
     */
    public static void render(GuiGraphics guiGraphics, int left, int top, int width, int height,
            ControlBands controlBands) {
        for (Region region : regions(left, top, width, height, controlBands)) {
            guiGraphics.blitRepeating(region.texture(), region.x(), region.y(), region.width(), region.height(),
                    region.u(), region.v(), region.tileWidth(), region.tileHeight(), region.textureWidth(),
                    region.textureHeight());
        }
    }

    /**
     * Clamps the size so every piece has a positive extent. Width is at least 19. Height is at
     * least 19 plus 29 per band, giving 19, 48 or 77. For example, left 0, top 0, 100x100 with
     * BOTH gives innerWidth 82. The top band sits at y 9, the body runs from 38 to 62 (height 24),
     * and the bottom band sits at y 62.
     */
    static List<Region> regions(int left, int top, int width, int height, ControlBands controlBands) {
        ControlBands bands = controlBands == null ? ControlBands.NONE : controlBands;
        int bandCount = (bands.top() ? 1 : 0) + (bands.bottom() ? 1 : 0);
        int minimumHeight = BORDER_SIZE * 2 + CONTROL_BAND_INNER_HEIGHT * bandCount + 1;
        int safeWidth = Math.max(BORDER_SIZE * 2 + 1, width);
        int safeHeight = Math.max(minimumHeight, height);
        int innerWidth = safeWidth - BORDER_SIZE * 2;
        int right = left + safeWidth;
        int bottom = top + safeHeight;
        int bodyTop = top + BORDER_SIZE;
        int bodyBottom = bottom - BORDER_SIZE;
        // This is only an initial capacity. The list ends with nine entries plus one per band.
        List<Region> regions = new ArrayList<>(bands == ControlBands.NONE ? 9 : 10 + bandCount);

        if (bands.top()) {
            // The top band sits directly under the top border and pushes the body start down by
            // 29.
            regions.add(controlBand(left + BORDER_SIZE, top + BORDER_SIZE, innerWidth, CONTROL_BAND_INNER_HEIGHT));
            bodyTop += CONTROL_BAND_INNER_HEIGHT;
        }
        if (bands.bottom()) {
            bodyBottom -= CONTROL_BAND_INNER_HEIGHT;
        }
        // The stone fill is added before the frame so the border pieces draw over it.
        regions.add(stone(left + BORDER_SIZE, bodyTop, innerWidth, bodyBottom - bodyTop));
        if (bands.bottom()) {
            regions.add(controlBand(left + BORDER_SIZE, bodyBottom, innerWidth, CONTROL_BAND_INNER_HEIGHT));
        }
        // The corners are single 9x9 atlas cells. The edges tile a 192-wide strip (top and bottom)
        // or an 80-tall strip (sides) across the clamped size.
        regions.add(window(left, top, BORDER_SIZE, BORDER_SIZE, 0, 0, BORDER_SIZE, BORDER_SIZE));
        regions.add(window(left + BORDER_SIZE, top, innerWidth, BORDER_SIZE, 30, 0, 192, BORDER_SIZE));
        regions.add(window(right - BORDER_SIZE, top, BORDER_SIZE, BORDER_SIZE, 243, 0, BORDER_SIZE, BORDER_SIZE));
        regions.add(window(left, top + BORDER_SIZE, BORDER_SIZE, safeHeight - BORDER_SIZE * 2, 0, 30, BORDER_SIZE, 80));
        regions.add(window(right - BORDER_SIZE, top + BORDER_SIZE, BORDER_SIZE, safeHeight - BORDER_SIZE * 2, 243, 30,
                BORDER_SIZE, 80));
        regions.add(window(left, bottom - BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, 0, 131, BORDER_SIZE, BORDER_SIZE));
        regions.add(window(left + BORDER_SIZE, bottom - BORDER_SIZE, innerWidth, BORDER_SIZE, 30, 131, 192, BORDER_SIZE));
        regions.add(window(right - BORDER_SIZE, bottom - BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, 243, 131,
                BORDER_SIZE, BORDER_SIZE));
        // Returns an unmodifiable copy, so callers cannot alter the piece list.
        return List.copyOf(regions);
    }

    public static int topControlY(int top) {
        return top + BORDER_SIZE;
    }

    /**
     * Uses height unclamped, so it lines up with the drawn bottom band only when height is at
     * least the minimum that regions enforces.
     */
    public static int bottomControlY(int top, int height) {
        return top + height - BORDER_SIZE - CONTROL_HEIGHT;
    }

    /**
     * Mirrors the body-start calculation in regions, treating null as NONE.
     */
    public static int bodyTop(int top, ControlBands controlBands) {
        ControlBands bands = controlBands == null ? ControlBands.NONE : controlBands;
        return top + BORDER_SIZE + (bands.top() ? CONTROL_BAND_INNER_HEIGHT : 0);
    }

    /**
     * Like bottomControlY, this skips the height clamping done in regions.
     */
    public static int bodyBottom(int top, int height, ControlBands controlBands) {
        ControlBands bands = controlBands == null ? ControlBands.NONE : controlBands;
        return top + height - BORDER_SIZE - (bands.bottom() ? CONTROL_BAND_INNER_HEIGHT : 0);
    }

    /**
     * Tiles a 16x8 patch of the atlas, taken at (30, 7), across the band.
     */
    private static Region controlBand(int x, int y, int width, int height) {
        return window(x, y, width, height, 30, 7, 16, STONE_SIZE / 2);
    }

    private static Region window(int x, int y, int width, int height, int u, int v, int tileWidth, int tileHeight) {
        return new Region(WINDOW, x, y, width, height, u, v, tileWidth, tileHeight, ATLAS_SIZE, ATLAS_SIZE);
    }

    /**
     * Tiles the whole 16x16 stone texture with no sub-region.
     */
    private static Region stone(int x, int y, int width, int height) {
        return new Region(STONE, x, y, width, height, 0, 0, STONE_SIZE, STONE_SIZE, STONE_SIZE, STONE_SIZE);
    }

    /**
     * Selects which window edges carry a control strip.
     */
    public enum ControlBands {
        NONE(false, false),
        TOP(true, false),
        BOTTOM(false, true),
        BOTH(true, true);

        private final boolean top;
        private final boolean bottom;

        ControlBands(boolean top, boolean bottom) {
            this.top = top;
            this.bottom = bottom;
        }

        public boolean top() {
            return this.top;
        }

        public boolean bottom() {
            return this.bottom;
        }
    }

    /**
     * Holds one blitRepeating call: the destination rectangle, the source u/v, the tile size and
     * the full texture size.
     */
    record Region(ResourceLocation texture, int x, int y, int width, int height, int u, int v, int tileWidth,
            int tileHeight, int textureWidth, int textureHeight) {
    }
}
