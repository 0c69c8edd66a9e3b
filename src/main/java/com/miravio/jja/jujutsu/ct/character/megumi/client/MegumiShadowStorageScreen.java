/*
 * Client screen for the shadow storage menu, drawn from pieces of the vanilla chest texture, with
 * a slot area that can scroll by row. Panel width comes from MegumiShadowStorageLayout and panel
 * height from the menu's row count. Slot frames are drawn only for the menu's active slots. Mouse
 * wheel, a click on the track and dragging all go through requestScroll. It clamps the row and
 * sends it to the server as a menu button click; this screen never changes scrollRow itself. The
 * drawn thumb follows the menu's scrollRow.
 */
package com.miravio.jja.jujutsu.ct.character.megumi.client;

import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowStorageLayout;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowStorageMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

final class MegumiShadowStorageScreen extends AbstractContainerScreen<MegumiShadowStorageMenu> {

    private static final ResourceLocation CONTAINER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "minecraft",
            "textures/gui/container/generic_54.png");
    private static final int SLOT_TEXTURE_U = 7;
    private static final int SLOT_TEXTURE_V = 17;
    private static final int SLOT_TEXTURE_SIZE = 18;
    /**
     * An opaque fill painted over the texture's printed slot frames, so that only frames for
     * active slots show.
     */
    private static final int BLANK_SLOT_AREA_COLOR = 0xFFC6C6C6;
    private static final int SCROLLBAR_X = 169;
    private static final int SCROLLBAR_Y = 18;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLLBAR_HEIGHT = 106;
    /**
     * Leaves 106 - 15 = 91 pixels of travel for the thumb inside the track.
     */
    private static final int THUMB_HEIGHT = 15;

    /**
     * Set by a left press on the track and cleared by a left release. While it is set, drag events
     * keep scrolling even after the pointer leaves the track.
     */
    private boolean draggingScrollbar;

    MegumiShadowStorageScreen(MegumiShadowStorageMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = MegumiShadowStorageLayout.fullPanelWidth();
        // 114 pixels covers the header plus the player inventory section, and each row adds 18.
        // For example, 6 rows give 114 + 108 = 222.
        this.f_97727_ = 114 + menu.rows() * SLOT_TEXTURE_SIZE;
        // Places the player inventory label 94 pixels above the panel bottom, so it moves with the
        // row count (128 for 6 rows).
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order sets the layers: the pass before super draws beneath the panel, and the pass after
        // super draws on top of the slots.
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Only the texture's 17-pixel header strip is drawn here; the rows below are built one at
        // a time.
        guiGraphics.m_280218_(CONTAINER_TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, 17);
        for (int row = 0; row < this.f_97732_.rows(); row++) {
            int rowTop = this.f_97736_ + 17 + row * SLOT_TEXTURE_SIZE;
            // Each row copies the texture's first slot strip at v=17, so any number of rows can be
            // stacked from one strip.
            guiGraphics.m_280218_(CONTAINER_TEXTURE, this.f_97735_, rowTop, 0, SLOT_TEXTURE_V, this.f_97726_,
                    SLOT_TEXTURE_SIZE);
            // Blanks the slot area of the copied strip before the active frames are drawn on top
            // of it.
            guiGraphics.m_280509_(this.f_97735_ + MegumiShadowStorageLayout.slotAreaLeft(), rowTop,
                    this.f_97735_ + MegumiShadowStorageLayout.slotAreaLeft()
                            + MegumiShadowStorageLayout.slotAreaWidth(),
                    rowTop + SLOT_TEXTURE_SIZE, BLANK_SLOT_AREA_COLOR);
            int visibleSlots = visibleSlotsInRow(this.f_97732_.activeSlots(), row);
            // Slot indices assume 9 slots per row. For example, row 2, column 3 is slot 21, and
            // this index is what the layout positions.
            int rowStart = row * 9;
            for (int column = 0; column < visibleSlots; column++) {
                int slotIndex = rowStart + column;
                guiGraphics.m_280218_(
                        CONTAINER_TEXTURE,
                        this.f_97735_ + MegumiShadowStorageLayout.slotFrameX(this.f_97732_.activeSlots(), slotIndex),
                        this.f_97736_ + MegumiShadowStorageLayout.slotFrameY(slotIndex),
                        SLOT_TEXTURE_U,
                        SLOT_TEXTURE_V,
                        SLOT_TEXTURE_SIZE,
                        SLOT_TEXTURE_SIZE);
            }
        }

        int upperHeight = 17 + this.f_97732_.rows() * SLOT_TEXTURE_SIZE;
        // The player inventory section is copied from v=126, 96 pixels high, right below the last
        // row. For example, 3 rows put it at 17 + 54 = 71.
        guiGraphics.m_280218_(CONTAINER_TEXTURE, this.f_97735_, this.f_97736_ + upperHeight, 0, 126,
                this.f_97726_, 96);

        // The scrollbar appears only when there is somewhere to scroll. This also keeps
        // thumbOffset from dividing by a zero maxScrollRow.
        if (this.f_97732_.maxScrollRow() > 0) {
            int trackLeft = this.f_97735_ + SCROLLBAR_X;
            int trackTop = this.f_97736_ + SCROLLBAR_Y;
            guiGraphics.m_280509_(trackLeft, trackTop, trackLeft + SCROLLBAR_WIDTH,
                    trackTop + SCROLLBAR_HEIGHT, 0xFF303030);
            int thumbTop = trackTop + thumbOffset();
            guiGraphics.m_280509_(trackLeft, thumbTop, trackLeft + SCROLLBAR_WIDTH, thumbTop + THUMB_HEIGHT,
                    0xFFB0B0B0);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.f_97732_.maxScrollRow() > 0 && delta != 0.0) {
            // A negative wheel delta moves down one row and a positive one moves up. requestScroll
            // clamps the result at either end.
            requestScroll(this.f_97732_.scrollRow() + (delta < 0.0 ? 1 : -1));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left press on the track jumps straight to the row under the pointer, and it also
        // starts a drag.
        if (button == 0 && isOverScrollbar(mouseX, mouseY)) {
            this.draggingScrollbar = true;
            requestScrollFromMouse(mouseY);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.draggingScrollbar && button == 0) {
            requestScrollFromMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0 && this.draggingScrollbar) {
            this.draggingScrollbar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    private boolean isOverScrollbar(double mouseX, double mouseY) {
        return mouseX >= this.f_97735_ + SCROLLBAR_X
                && mouseX < this.f_97735_ + SCROLLBAR_X + SCROLLBAR_WIDTH
                && mouseY >= this.f_97736_ + SCROLLBAR_Y
                && mouseY < this.f_97736_ + SCROLLBAR_Y + SCROLLBAR_HEIGHT;
    }

    private int thumbOffset() {
        int travel = SCROLLBAR_HEIGHT - THUMB_HEIGHT;
        // Maps scrollRow onto the 91-pixel travel. For example, row 2 of 4 gives round(45.5) = 46
        // pixels below the track top.
        return Math.round(travel * (float) this.f_97732_.scrollRow() / this.f_97732_.maxScrollRow());
    }

    private void requestScrollFromMouse(double mouseY) {
        int travel = SCROLLBAR_HEIGHT - THUMB_HEIGHT;
        // Subtracting half the thumb height centres the thumb on the pointer. For example, with
        // maxScrollRow 4, a pointer 53 pixels below the track top gives 45.5 / 91 × 4 = 2.
        double relative = mouseY - (this.f_97736_ + SCROLLBAR_Y) - THUMB_HEIGHT / 2.0D;
        int row = (int) Math.round((relative / travel) * this.f_97732_.maxScrollRow());
        requestScroll(row);
    }

    private void requestScroll(int row) {
        // Pointer positions above or below the track give out-of-range rows. These are clamped
        // here, and an unchanged row sends nothing.
        int clamped = Mth.m_14045_(row, 0, this.f_97732_.maxScrollRow());
        if (clamped == this.f_97732_.scrollRow()) {
            return;
        }
        // The target row is sent to the server as the menu button id
        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, clamped);
    }

    /**
     * These static helpers only forward to MegumiShadowStorageLayout, so drawing and layout code
     * share one set of slot positions.
     */
    static int visibleSlotsInRow(int activeSlots, int row) {
        return MegumiShadowStorageLayout.visibleSlotsInRow(activeSlots, row);
    }

    static int rowLeftOffset(int activeSlots, int row) {
        return MegumiShadowStorageLayout.rowLeftOffset(activeSlots, row);
    }

    static int rowClusterLeft(int activeSlots, int row) {
        return MegumiShadowStorageLayout.rowClusterLeft(activeSlots, row);
    }

    static int rowClusterWidth(int activeSlots, int row) {
        return MegumiShadowStorageLayout.rowClusterWidth(activeSlots, row);
    }

    static int fullPanelWidth() {
        return MegumiShadowStorageLayout.fullPanelWidth();
    }
}
