/*
 * Client screen that shows each active body part's health as rows of heart icons beside a
 * front-facing player model, with a button that sends a redistribute request. m_7856_ reads the
 * player's body health state to fix the rows per side, the layout bounds and the label buttons.
 * Every m_88315_ call then re-reads that state through reconcileBodyHealthState. That method
 * closes the screen when body health sync is off, and rebuilds layout and rows when the active
 * parts change. Part hearts are drawn before the superclass call and the hovered part's expanded
 * hearts after it, so the expanded view sits above the labels.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.client.gui.JjaWindowSkin;
import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.JjaRedistributePartHealthMessage;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;
import com.miravio.jja.network.ClientPacketTransport;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
final class PartHealthScreen extends Screen {
    /**
     * Source offsets in the icons texture used by renderHeart: one column for the empty container,
     * full and half columns for normal and absorption fills, and a row offset chosen by hardcore
     * mode.
     */
    private static final int HEART_CONTAINER_X = 16;
    private static final int NORMAL_FULL_X = 52;
    private static final int NORMAL_HALF_X = 61;
    private static final int ABSORPTION_FULL_X = 160;
    private static final int ABSORPTION_HALF_X = 169;
    private static final int NORMAL_HEART_Y = 0;
    private static final int HARDCORE_HEART_Y = 45;
    /**
     * Z level of the hover box background; its hearts are drawn at one unit above this so the box
     * does not cover them.
     */
    private static final int TOOLTIP_Z = 400;
    /**
     * Passed by ResetButton in place of the color argument it receives.
     */
    private static final int RESET_TEXT_COLOR = 0xFFFF5555;
    private static final ResourceLocation GUI_ICONS_LOCATION =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/icons.png");

    @Nullable
    private final Screen parent;
    /**
     * One entry per active part currently shown; always rebuilt together with the label buttons it
     * holds.
     */
    private final List<PartRow> partRows = new ArrayList<>();
    /**
     * Null until m_7856_ runs; requireLayout throws if it is read earlier.
     */
    @Nullable private PartHealthScreenLayout.Bounds layout;
    @Nullable private ResetButton resetButton;
    /**
     * Bits by BodyPart ordinal, compared each frame to detect added or removed parts; 0 when the
     * state is missing or uninitialized.
     */
    private int activePartMask = -1;
    /**
     * True when either extra arm is active, which switches both columns from three rows to four.
     */
    private boolean extraArms;

    /**
     * parent is where m_7379_ returns to; it may be null.
     */
    PartHealthScreen(@Nullable Screen parent) {
        super(Component.m_237119_());
        this.parent = parent;
    }

    /**
     * Builds everything from one state read, in an order that matters: layout must exist before
     * the reset button takes its y and before rebuildPartRows calls requireLayout. The reset
     * button's press only sends a JjaRedistributePartHealthMessage with no fields and changes no
     * local state.
     */
    @Override
    protected void m_7856_() {
        PlayerBodyHealthState state = bodyHealthState();
        extraArms = hasExtraArms(state);
        activePartMask = activePartMask(state);
        layout = PartHealthScreenLayout.resolve(f_96543_, f_96544_, extraArms ? 4 : 3);
        // ResetButton is 200 pixels wide, so subtracting 100 from half the width centers it.
        resetButton = m_142416_(new ResetButton(
                f_96543_ / 2 - 100,
                layout.resetButtonY(),
                button -> ClientPacketTransport.send(new JjaRedistributePartHealthMessage())
        ));
        rebuildPartRows(state);
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        // Must run before requireLayout, because it may replace layout and rows for this frame; a
        // false result means nothing past the background is drawn.
        if (!reconcileBodyHealthState()) {
            return;
        }

        PartHealthScreenLayout.Bounds currentLayout = requireLayout();
        JjaWindowSkin.render(
                guiGraphics,
                currentLayout.windowLeft(),
                currentLayout.windowTop(),
                currentLayout.windowWidth(),
                currentLayout.windowHeight(),
                JjaWindowSkin.ControlBands.BOTTOM
        );

        drawPlayerModel(guiGraphics, currentLayout);
        drawPartHearts(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        drawExpandedHearts(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Returns to the parent screen when both the client and a parent exist, otherwise falls back
     * to the superclass behavior.
     */
    @Override
    public void m_7379_() {
        if (f_96541_ != null && parent != null) {
            f_96541_.m_91152_(parent);
        } else {
            super.m_7379_();
        }
    }

    /**
     * Returns whether drawing should continue. Without a client player or with sync off it closes
     * the screen and returns false. Otherwise it compares the fresh extra-arm flag and part mask
     * with the stored ones and, on a difference, re-resolves layout, moves the existing reset
     * button and rebuilds rows. Example: an extra arm becoming active flips extraArms, layout is
     * resolved for 4 rows and the legs move from row 2 to row 3.
     */
    private boolean reconcileBodyHealthState() {
        if (f_96541_ == null || f_96541_.f_91074_ == null || !BodyHealthClientSync.isEnabled(f_96541_.f_91074_)) {
            m_7379_();
            return false;
        }

        PlayerBodyHealthState state = bodyHealthState();
        boolean nextExtraArms = hasExtraArms(state);
        int nextActivePartMask = activePartMask(state);
        if (nextExtraArms != extraArms || nextActivePartMask != activePartMask) {
            extraArms = nextExtraArms;
            activePartMask = nextActivePartMask;
            layout = PartHealthScreenLayout.resolve(f_96543_, f_96544_, extraArms ? 4 : 3);
            // The button is moved, not recreated, so its press handler and place among the widgets
            // are kept.
            if (resetButton != null) {
                resetButton.m_253211_(layout.resetButtonY());
            }
            rebuildPartRows(state);
        }
        // A state that becomes uninitialized gives mask 0, so rows were just cleared above and
        // false stops drawing.
        return state != null && state.isInitialized();
    }

    /**
     * Old label buttons are passed to m_169411_ before the list is cleared so none outlive their
     * row; with no initialized state the screen keeps no rows at all.
     */
    private void rebuildPartRows(@Nullable PlayerBodyHealthState state) {
        for (PartRow row : partRows) {
            m_169411_(row.button());
        }
        partRows.clear();
        if (state == null || !state.isInitialized()) {
            return;
        }

        // Left column: head, left arm, optional left extra arm, left leg; the right column mirrors
        // it with torso first. Legs take the last row index (3 with extra arms, else 2), and
        // inactive parts leave their slot empty.
        addPartRow(state, BodyPart.HEAD, false, 0);
        addPartRow(state, BodyPart.LEFT_ARM, false, 1);
        if (extraArms) {
            addPartRow(state, BodyPart.LEFT_EXTRA_ARM, false, 2);
        }
        addPartRow(state, BodyPart.LEFT_LEG, false, extraArms ? 3 : 2);

        addPartRow(state, BodyPart.TORSO, true, 0);
        addPartRow(state, BodyPart.RIGHT_ARM, true, 1);
        if (extraArms) {
            addPartRow(state, BodyPart.RIGHT_EXTRA_ARM, true, 2);
        }
        addPartRow(state, BodyPart.RIGHT_LEG, true, extraArms ? 3 : 2);
    }

    /**
     * Skips inactive parts. The label sits in its side's label column, vertically centered in the
     * health area by labelY (3 pixels below healthY), with its text from
     * "screen.jja.part_health.part." plus the part key.
     */
    private void addPartRow(PlayerBodyHealthState state, BodyPart part, boolean right, int row) {
        if (!state.isPartActive(part)) {
            return;
        }
        PartHealthScreenLayout.Bounds currentLayout = requireLayout();
        int healthY = PartHealthScreenLayout.rowY(currentLayout, row);
        Button button = new PartLabelButton(
                right ? currentLayout.rightLabelX() : currentLayout.leftLabelX(),
                PartHealthScreenLayout.labelY(healthY),
                currentLayout.labelWidth(),
                Component.m_237115_("screen.jja.part_health.part." + part.key())
        );
        button.f_93623_ = false;
        m_142416_(button);
        partRows.add(new PartRow(part, right, healthY, button));
    }

    /**
     * Draws nothing when there is no client player.
     */
    private void drawPlayerModel(GuiGraphics guiGraphics, PartHealthScreenLayout.Bounds currentLayout) {
        if (f_96541_ == null || f_96541_.f_91074_ == null) {
            return;
        }
        BodyHealthHudEntityRenderer.renderFixedFront(
                guiGraphics,
                currentLayout.modelCenterX(),
                currentLayout.modelBottomY(),
                currentLayout.modelScale(),
                f_96541_.f_91074_
        );
    }

    /**
     * State is re-read every frame, so hearts follow current values while rows change only on
     * reconciliation. Left rows start at leftHeartX and grow rightward; right rows end at
     * rightHeartEdge and grow leftward.
     */
    private void drawPartHearts(GuiGraphics guiGraphics) {
        PlayerBodyHealthState state = bodyHealthState();
        if (state == null || !state.isInitialized()) {
            return;
        }
        PartHealthScreenLayout.Bounds currentLayout = requireLayout();
        for (PartRow row : partRows) {
            PartHealthHeartLayout.Layout hearts = PartHealthHeartLayout.normal(
                    row.part(),
                    state.getHealth(row.part()),
                    state.getMaxHealth(row.part()),
                    state.getAbsorption(row.part())
            );
            renderHeartLayout(
                    guiGraphics,
                    hearts,
                    row.right() ? currentLayout.rightHeartEdge() : currentLayout.leftHeartX(),
                    row.healthY(),
                    row.right()
            );
        }
    }

    /**
     * Each row's width is slots times 9, except the summary row (row 2 of a summarized layout),
     * which uses the full 72 pixels. For right-anchored rows heartRowX subtracts that width so the
     * row ends at the anchor; e.g. anchor 200 with 3 slots starts at 173.
     */
    private void renderHeartLayout(
            GuiGraphics guiGraphics,
            PartHealthHeartLayout.Layout layout,
            int anchor,
            int y,
            boolean right
    ) {
        for (int row = 0; row < layout.rowCount(); row++) {
            int slots = layout.slotsInRow(row);
            boolean summaryRow = layout.summarized() && row == 2;
            int rowWidth = summaryRow ? PartHealthScreenLayout.HEART_ROW_WIDTH : slots * PartHealthScreenLayout.HEART_SIZE;
            int rowX = PartHealthScreenLayout.heartRowX(anchor, right, rowWidth);
            // Scans every heart for each row, keeping only this row's; columns step 9 pixels from
            // rowX.
            for (PartHealthHeartLayout.Heart heart : layout.hearts()) {
                if (heart.row() != row) {
                    continue;
                }
                renderHeart(
                        guiGraphics,
                        rowX + heart.column() * PartHealthScreenLayout.HEART_SIZE,
                        y + row * PartHealthScreenLayout.HEART_SIZE,
                        layout.hardcore(),
                        heart.health(),
                        heart.absorption()
                );
            }
            if (summaryRow) {
                // Text is right-aligned to the anchor on the right side or to anchor + 72 on the
                // left side; e.g. left anchor 100 and text width 12 start at 160.
                String overflow = "+" + layout.overflowHp();
                int rightEdge = right ? anchor : anchor + PartHealthScreenLayout.HEART_ROW_WIDTH;
                guiGraphics.m_280056_(
                        f_96547_,
                        overflow,
                        rightEdge - f_96547_.m_92895_(overflow),
                        y + row * PartHealthScreenLayout.HEART_SIZE,
                        0xFFFFFF,
                        true
                );
            }
        }
    }

    /**
     * Layers up to three sprites at one spot: container, then health fill, then absorption fill,
     * so absorption covers health. Hardcore moves every layer to the same other texture row.
     */
    private void renderHeart(
            GuiGraphics guiGraphics,
            int x,
            int y,
            boolean hardcore,
            PartHealthHeartLayout.Fill health,
            PartHealthHeartLayout.Fill absorption
    ) {
        int textureY = hardcore ? HARDCORE_HEART_Y : NORMAL_HEART_Y;
        guiGraphics.m_280218_(
                GUI_ICONS_LOCATION,
                x,
                y,
                HEART_CONTAINER_X,
                textureY,
                PartHealthScreenLayout.HEART_SIZE,
                PartHealthScreenLayout.HEART_SIZE
        );
        if (health != PartHealthHeartLayout.Fill.EMPTY) {
            guiGraphics.m_280218_(
                    GUI_ICONS_LOCATION,
                    x,
                    y,
                    health == PartHealthHeartLayout.Fill.HALF ? NORMAL_HALF_X : NORMAL_FULL_X,
                    textureY,
                    PartHealthScreenLayout.HEART_SIZE,
                    PartHealthScreenLayout.HEART_SIZE
            );
        }
        if (absorption != PartHealthHeartLayout.Fill.EMPTY) {
            guiGraphics.m_280218_(
                    GUI_ICONS_LOCATION,
                    x,
                    y,
                    absorption == PartHealthHeartLayout.Fill.HALF ? ABSORPTION_HALF_X : ABSORPTION_FULL_X,
                    textureY,
                    PartHealthScreenLayout.HEART_SIZE,
                    PartHealthScreenLayout.HEART_SIZE
            );
        }
    }

    /**
     * Uses the first label reporting hover, builds the expanded layout for that part and shows it
     * in a box near the cursor; does nothing when the layout has no hearts.
     */
    private void drawExpandedHearts(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        PartRow hovered = partRows.stream()
                .filter(row -> row.button().m_274382_())
                .findFirst()
                .orElse(null);
        PlayerBodyHealthState state = bodyHealthState();
        if (hovered == null || state == null || !state.isInitialized()) {
            return;
        }

        PartHealthHeartLayout.Layout layout = PartHealthHeartLayout.expanded(
                hovered.part(),
                state.getHealth(hovered.part()),
                state.getMaxHealth(hovered.part()),
                state.getAbsorption(hovered.part())
        );
        if (layout.hearts().isEmpty()) {
            return;
        }

        // At most 8 hearts per line: 5 hearts give 45 pixels, 20 hearts give 72.
        int contentWidth = Math.min(8, layout.hearts().size()) * PartHealthScreenLayout.HEART_SIZE;
        int contentHeight = layout.rowCount() * PartHealthScreenLayout.HEART_SIZE;
        // Starts 12 pixels right of the cursor, flips left when it would come within 4 pixels of
        // the right edge, then clamps into [4, width - contentWidth - 4]. Example: width 320,
        // mouse 300, content 72: 312 + 76 exceeds 320, so x becomes 216.
        int contentX = mouseX + 12;
        if (contentX + contentWidth + 4 > f_96543_) {
            contentX = mouseX - 12 - contentWidth;
        }
        contentX = Math.max(4, Math.min(f_96543_ - contentWidth - 4, contentX));
        int contentY = mouseY - 12;
        // Clamped from both sides only when the content fits within 4-pixel margins; taller
        // content is only kept off the top edge.
        if (contentHeight <= f_96544_ - 8) {
            contentY = Math.max(4, Math.min(f_96544_ - contentHeight - 4, contentY));
        } else {
            contentY = Math.max(4, contentY);
        }

        TooltipRenderUtil.m_280205_(
                guiGraphics,
                contentX,
                contentY,
                contentWidth,
                contentHeight,
                TOOLTIP_Z
        );
        // Hearts are drawn with the pose shifted to z TOOLTIP_Z + 1 and the pose is restored
        // afterwards, so later drawing keeps its depth.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, TOOLTIP_Z + 1.0F);
        renderHeartLayout(guiGraphics, layout, contentX, contentY, false);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Null when there is no client or no client player.
     */
    @Nullable
    private PlayerBodyHealthState bodyHealthState() {
        return f_96541_ != null && f_96541_.f_91074_ != null
                ? BodyHealthAccess.getState(f_96541_.f_91074_)
                : null;
    }

    private PartHealthScreenLayout.Bounds requireLayout() {
        if (layout == null) {
            throw new IllegalStateException("Part health layout is not initialized");
        }
        return layout;
    }

    /**
     * A single active extra arm is enough to give both columns four rows.
     */
    private static boolean hasExtraArms(@Nullable PlayerBodyHealthState state) {
        return state != null
                && state.isInitialized()
                && (state.isPartActive(BodyPart.RIGHT_EXTRA_ARM) || state.isPartActive(BodyPart.LEFT_EXTRA_ARM));
    }

    /**
     * Sets the bit at each active part's ordinal; e.g. only ordinals 0 and 2 active give 1 | 4 =
     * 5. Used only for change detection.
     */
    private static int activePartMask(@Nullable PlayerBodyHealthState state) {
        if (state == null || !state.isInitialized()) {
            return 0;
        }
        int mask = 0;
        for (BodyPart part : BodyPart.values()) {
            if (state.isPartActive(part)) {
                mask |= 1 << part.ordinal();
            }
        }
        return mask;
    }

    /**
     * Links a part to its column, its health row y and the label button drawn for it.
     */
    private record PartRow(BodyPart part, boolean right, int healthY, Button button) {
    }

    /**
     * Label-only button whose press does nothing; text wider than the button width minus 12 is cut
     * to fit with an ellipsis appended.
     */
    private static final class PartLabelButton extends Button {
        private PartLabelButton(int x, int y, int width, Component label) {
            super(Button.m_253074_(label, ignored -> {})
                    .m_252987_(x, y, width, PartHealthScreenLayout.LABEL_HEIGHT));
        }

        @Override
        public void m_280139_(GuiGraphics guiGraphics, Font font, int color) {
            String value = m_6035_().getString();
            int width = m_5711_() - 12;
            if (font.m_92895_(value) > width) {
                String ellipsis = "\u2026";
                // Space left for text after the ellipsis, never negative, so a very narrow button
                // shows only the ellipsis.
                int available = Math.max(0, width - font.m_92895_(ellipsis));
                value = font.m_92834_(value, available) + ellipsis;
            }
            // Centered horizontally, and vertically offset by (height - 8) / 2, which is 6 for the
            // 20-pixel label height.
            guiGraphics.m_280137_(
                    font,
                    value,
                    m_252754_() + m_5711_() / 2,
                    m_252907_() + (m_93694_() - 8) / 2,
                    color
            );
        }
    }

    /**
     * Fixed 200 by 20 button whose label is drawn in RESET_TEXT_COLOR whatever color the caller
     * passes.
     */
    private static final class ResetButton extends Button {
        private ResetButton(int x, int y, Button.OnPress onPress) {
            super(Button.m_253074_(Component.m_237115_("screen.jja.part_health.reset"), onPress)
                    .m_252987_(x, y, 200, 20));
        }

        @Override
        public void m_280139_(GuiGraphics guiGraphics, Font font, int color) {
            guiGraphics.m_280653_(
                    font,
                    m_6035_(),
                    m_252754_() + m_5711_() / 2,
                    m_252907_() + (m_93694_() - 8) / 2,
                    RESET_TEXT_COLOR
            );
        }
    }
}
