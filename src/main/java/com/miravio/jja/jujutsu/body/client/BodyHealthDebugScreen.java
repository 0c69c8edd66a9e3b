/*
 * Client screen that shows the local player's health per body part. Label buttons that cannot be
 * clicked sit in two columns with the player model between them, and heart icons or numeric text
 * appear beside each active part. A further button sends a packet asking to set all active parts
 * to one HP. Initialization fixes the layout and records one PartRow per label button. Each render
 * reads the live health state and draws health only for those recorded rows, so the column layout
 * changes only when initialization runs again.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.JjaSetAllActivePartsToOneHPMessage;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;
import com.miravio.jja.network.ClientPacketTransport;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class BodyHealthDebugScreen extends Screen {
    /**
     * Panel size in pixels; the panel is centered with these, and the background texture region
     * copied is this size.
     */
    public static final int X_SIZE = 256;
    public static final int Y_SIZE = 137;

    private static final int PART_PANEL_WIDTH = 52;
    private static final int PART_PANEL_HEIGHT = 20;
    private static final int LEFT_PANEL_X = 4;
    private static final int RIGHT_PANEL_X = 199;
    private static final int LEFT_HEALTH_X = 57;
    /**
     * Right edge that right-column hearts and numeric text are aligned to, just left of the right
     * label panel at 199.
     */
    private static final int RIGHT_HEALTH_ANCHOR_X = 197;
    private static final int FIRST_ROW_Y = 8;
    private static final int ROW_STEP = 25;
    /**
     * Two lines of at most 4 hearts; parts needing more than 8 hearts switch to numeric text.
     */
    private static final int MAX_HEARTS_PER_ROW = 4;
    private static final int MAX_HEART_ROWS = 2;
    private static final int MODEL_CENTER_X = 128;
    private static final int MODEL_BOTTOM_Y = 109;
    private static final int MODEL_SCALE = 45;
    private static final int FRAME_FILL = 0xFFEFEFEF;
    private static final int BORDER_LIGHT = 0xFFFFFFFF;
    private static final int BORDER_DARK = 0xFF8F8F8F;
    private static final int RESET_BUTTON_TEXT_COLOR = 0xAA0000;
    private static final ResourceLocation SELECT_TECHNIQUE_BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("jujutsucraft", "textures/screens/select_technique.png");
    private static final ResourceLocation GUI_ICONS_LOCATION =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/icons.png");

    /**
     * Top-left corner of the panel, recomputed on every initialization.
     */
    private int guiLeft;
    private int guiTop;
    /**
     * Screen to return to on close; null means the default close behavior.
     */
    private final @Nullable Screen parent;
    private @Nullable Button resetPartsButton;
    /**
     * One entry per label button in creation order; only these rows get health drawn.
     */
    private final List<PartRow> partRows = new ArrayList<>();

    public BodyHealthDebugScreen() {
        this(null);
    }

    public BodyHealthDebugScreen(@Nullable Screen parent) {
        super(Component.m_237119_());
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Centers the panel; e.g. a 480-wide window gives guiLeft (480 - 256) / 2 = 112.
        this.guiLeft = (this.f_96543_ - X_SIZE) / 2;
        this.guiTop = (this.f_96544_ - Y_SIZE) / 2;
        // Initialization can run again on the same screen, e.g. after a resize, so the row list is
        // cleared before buttons are rebuilt to avoid duplicate rows.
        partRows.clear();

        addPartButtons();
        // The reset button has an empty label; its bold, red, shortened text is drawn separately
        // after the widgets. It is 200 wide, horizontally centered, 50 pixels above the screen
        // bottom.
        this.resetPartsButton = this.m_142416_(Button.m_253074_(Component.m_237119_(),
                        button -> ClientPacketTransport.send(new JjaSetAllActivePartsToOneHPMessage()))
                .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 50, 200, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draw order sets layering: background, frame, model, widgets, then the reset label and
        // hearts on top.
        this.m_280273_(guiGraphics);
        drawFirstAidFrame(guiGraphics);
        drawPlayerModel(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        drawResetPartsButtonLabel(guiGraphics);
        drawPartHealth(guiGraphics);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    @Override
    public boolean m_6913_() {
        return true;
    }

    @Override
    public void m_7379_() {
        // Returns to the parent only when both the client and a parent exist; the no-argument
        // constructor leaves parent null, so that case uses the superclass close.
        if (this.f_96541_ != null && parent != null) {
            this.f_96541_.m_91152_(parent);
        } else {
            super.m_7379_();
        }
    }

    private void drawFirstAidFrame(GuiGraphics guiGraphics) {
        int left = this.guiLeft;
        int top = this.guiTop;
        guiGraphics.m_280509_(left, top, left + X_SIZE, top + Y_SIZE, FRAME_FILL);
        // Copies the top-left 256 by 137 region of a texture whose full size is given as 419 by
        // 246.
        guiGraphics.m_280163_(SELECT_TECHNIQUE_BACKGROUND, left, top, 0.0F, 0.0F, X_SIZE, Y_SIZE, 419, 246);
        drawBox(guiGraphics, left, top, X_SIZE, Y_SIZE, 0xFFFFFF);
    }

    private void drawPlayerModel(GuiGraphics guiGraphics) {
        // Nothing to render without a client or local player.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return;
        }
        BodyHealthHudEntityRenderer.renderFixedFront(guiGraphics, this.guiLeft + MODEL_CENTER_X,
                this.guiTop + MODEL_BOTTOM_Y, MODEL_SCALE, this.f_96541_.f_91074_);
    }

    /**
     * The left column holds head, left arm, optional left extra arm and left leg. The right column
     * holds torso, right arm, optional right extra arm and right leg. Extra-arm rows exist only if
     * the state showed an extra arm active at initialization.
     */
    private void addPartButtons() {
        PlayerBodyHealthState state = getBodyHealthState();
        boolean extraArms = hasExtraArms(state);

        addPartButton(BodyPart.HEAD, false, rowYOffset(0, extraArms));
        addPartButton(BodyPart.LEFT_ARM, false, rowYOffset(1, extraArms));
        if (extraArms) {
            addPartButton(BodyPart.LEFT_EXTRA_ARM, false, rowYOffset(2, true));
        }
        // The leg row index depends on the layout, but rowYOffset maps both 3 (extra arms) and 2
        // (without) to offset 83, so legs stay on the same line.
        addPartButton(BodyPart.LEFT_LEG, false, rowYOffset(extraArms ? 3 : 2, extraArms));

        addPartButton(BodyPart.TORSO, true, rowYOffset(0, extraArms));
        addPartButton(BodyPart.RIGHT_ARM, true, rowYOffset(1, extraArms));
        if (extraArms) {
            addPartButton(BodyPart.RIGHT_EXTRA_ARM, true, rowYOffset(2, true));
        }
        addPartButton(BodyPart.RIGHT_LEG, true, rowYOffset(extraArms ? 3 : 2, extraArms));
    }

    private void addPartButton(BodyPart part, boolean right, int yOffset) {
        Button button = Button.m_253074_(partButtonLabel(part), ignored -> {
                })
                .m_252987_(this.guiLeft + (right ? RIGHT_PANEL_X : LEFT_PANEL_X), this.guiTop + yOffset,
                        PART_PANEL_WIDTH, PART_PANEL_HEIGHT)
                .m_253136_();
        // Inactive buttons ignore clicks, so each one is only a framed label; its action is a
        // no-op as well.
        button.f_93623_ = false;
        this.m_142416_(button);
        partRows.add(new PartRow(part, right, yOffset));
    }

    private void drawPartHealth(GuiGraphics guiGraphics) {
        PlayerBodyHealthState state = getBodyHealthState();
        // With no state or an uninitialized one, no health is drawn, though the label buttons
        // remain.
        if (state == null || !state.isInitialized()) {
            return;
        }

        for (PartRow row : partRows) {
            // Inactive parts are skipped, leaving their label without health.
            if (!state.isPartActive(row.part())) {
                continue;
            }
            // Offset 6 below the row top places the hearts within the 20-pixel label panel.
            drawHealth(guiGraphics, state, row.part(), row.right(), this.guiTop + row.yOffset() + 6);
        }
    }

    private void drawResetPartsButtonLabel(GuiGraphics guiGraphics) {
        if (resetPartsButton == null) {
            return;
        }
        String text = fitText(Component.m_237115_("screen.jja.body_health_debug.reset").getString(),
                resetPartsButton.m_5711_() - 8);
        MutableComponent label = Component.m_237113_(text).m_130940_(ChatFormatting.BOLD);
        // Horizontal centering uses the bold label's measured width; vertical centering subtracts
        // 8 as the text height.
        int textX = resetPartsButton.m_252754_() + (resetPartsButton.m_5711_() - this.f_96547_.m_92852_(label)) / 2;
        int textY = resetPartsButton.m_252907_() + (resetPartsButton.m_93694_() - 8) / 2;
        guiGraphics.m_280614_(this.f_96547_, label, textX, textY, RESET_BUTTON_TEXT_COLOR, false);
    }

    private void drawHealth(GuiGraphics guiGraphics, PlayerBodyHealthState state, BodyPart part, boolean right,
                            int y) {
        float current = state.getHealth(part);
        float max = state.getMaxHealth(part);
        // Current health becomes half hearts by rounding up and clamping to 0..2*maxHearts. E.g.
        // current 7.2 with max 10 gives 5 hearts and ceil(7.2) = 8 half hearts, i.e. four full
        // hearts, while negative health gives 0.
        int maxHearts = getMaxHearts(max);
        int currentHalfHearts = Math.min(maxHearts * 2, Math.max(0, (int) Math.ceil(current)));
        renderHeartRows(guiGraphics, resolveHeartX(maxHearts, right), y, maxHearts, currentHalfHearts, current, max,
                part.isCore(), right);
    }

    private void renderHeartRows(GuiGraphics guiGraphics, int x, int y, int maxHearts, int currentHalfHearts,
                                 float current, float max, boolean core, boolean right) {
        // More than 8 hearts cannot fit in two lines of 4, so numbers are shown instead; e.g. max
        // 20 gives 10 hearts and text like "13.5 / 20".
        if (maxHearts > MAX_HEARTS_PER_ROW * MAX_HEART_ROWS) {
            renderNumericHealth(guiGraphics, x, y, current, max, right);
            return;
        }

        if (maxHearts <= MAX_HEARTS_PER_ROW) {
            renderHeartLine(guiGraphics, x, y, maxHearts, currentHalfHearts, core);
            return;
        }

        // Splits into a full top line of 4 and a bottom line with the rest, 5 pixels above and
        // below y. E.g. 7 hearts with 11 half hearts gives top 8 (four full) and bottom 3 (one
        // full, one half).
        int topHearts = MAX_HEARTS_PER_ROW;
        int bottomHearts = maxHearts - topHearts;
        int topCurrent = Math.min(currentHalfHearts, topHearts * 2);
        int bottomCurrent = Math.max(0, currentHalfHearts - (topHearts * 2));
        // On the right the bottom line is realigned to end at the anchor, since x was computed for
        // a 4-heart line; on the left both lines start at x.
        int bottomX = right ? this.guiLeft + RIGHT_HEALTH_ANCHOR_X - bottomHearts * 9 : x;
        renderHeartLine(guiGraphics, x, y - 5, topHearts, topCurrent, core);
        renderHeartLine(guiGraphics, bottomX, y + 5, bottomHearts, bottomCurrent, core);
    }

    private void renderNumericHealth(GuiGraphics guiGraphics, int x, int y, float current, float max, boolean right) {
        String text = formatHealth(current) + " / " + formatHealth(max);
        // Right-column text is right-aligned to the anchor by its measured width.
        int textX = right ? this.guiLeft + RIGHT_HEALTH_ANCHOR_X - this.f_96547_.m_92895_(text) : x;
        guiGraphics.m_280056_(this.f_96547_, text, textX, y + 1, 0xFFFFFF, true);
    }

    private void renderHeartLine(GuiGraphics guiGraphics, int x, int y, int hearts, int currentHalfHearts, boolean core) {
        // Core parts take their icons from texture row 45 instead of row 0.
        int yTexture = core ? 45 : 0;
        PoseStack pose = guiGraphics.m_280168_();
        // The pushed translation keeps icon positions relative to x and y, 9 pixels apart, and is
        // popped at the end.
        pose.m_85836_();
        pose.m_252880_(x, y, 0.0F);
        for (int i = 0; i < hearts; i++) {
            // The first pass draws an empty container (u 16) for every heart.
            guiGraphics.m_280218_(GUI_ICONS_LOCATION, i * 9, 0, 16, yTexture, 9, 9);
        }
        // Moves the fills one unit forward in depth so they draw over the containers.
        pose.m_252880_(0.0F, 0.0F, 1.0F);
        // Each step consumes two half hearts, or one for a final odd half, drawing a full (u 52)
        // or half (u 61) icon. The loop also stops at the heart count; e.g. 5 half hearts over 4
        // hearts draw two full hearts and one half.
        for (int i = 0, remaining = currentHalfHearts; i < hearts && remaining > 0;
             remaining -= remaining == 1 ? 1 : 2, i++) {
            boolean half = remaining == 1;
            guiGraphics.m_280218_(GUI_ICONS_LOCATION, i * 9, 0, half ? 61 : 52, yTexture, 9, 9);
        }
        pose.m_85849_();
    }

    private void drawBox(GuiGraphics guiGraphics, int x, int y, int width, int height, int fill) {
        // Fills first, then draws 1-pixel edges: light top and right, dark bottom and left.
        guiGraphics.m_280509_(x, y, x + width, y + height, fill);
        guiGraphics.m_280509_(x, y, x + width, y + 1, BORDER_LIGHT);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, BORDER_DARK);
        guiGraphics.m_280509_(x, y, x + 1, y + height, BORDER_DARK);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, BORDER_LIGHT);
    }

    private static int getMaxHearts(float value) {
        // Rounds max health up to whole half hearts, then up to even before halving; e.g. 7 and
        // 7.5 both give 8 half hearts, i.e. 4 hearts, and 0 gives 0.
        int maxHalfHearts = (int) Math.ceil(value);
        if (maxHalfHearts % 2 != 0) {
            maxHalfHearts++;
        }
        return maxHalfHearts >> 1;
    }

    private static String formatHealth(float value) {
        // NaN and infinite values print as 0.
        if (!Float.isFinite(value)) {
            return "0";
        }
        // Rounds to two decimals; values within 0.001 of a whole number print as integers, e.g.
        // 4.0001 gives "4".
        float rounded = Math.round(value * 100.0F) / 100.0F;
        if (Math.abs(rounded - Math.round(rounded)) < 0.001F) {
            return Integer.toString(Math.round(rounded));
        }
        // Locale.ROOT keeps a dot separator; trailing zeros and then the dot are trimmed, so 2.5
        // prints "2.5" rather than "2.50".
        String formatted = String.format(Locale.ROOT, "%.2f", rounded);
        while (formatted.endsWith("0")) {
            formatted = formatted.substring(0, formatted.length() - 1);
        }
        if (formatted.endsWith(".")) {
            formatted = formatted.substring(0, formatted.length() - 1);
        }
        return formatted;
    }

    private Component partLabel(BodyPart part) {
        return Component.m_237115_("screen.jja.body_health_debug.part." + part.key());
    }

    private Component partButtonLabel(BodyPart part) {
        // Label shortened to the 52-pixel panel width minus 6.
        return Component.m_237113_(fitText(partLabel(part).getString(), PART_PANEL_WIDTH - 6));
    }

    private @Nullable PlayerBodyHealthState getBodyHealthState() {
        // Null when there is no client or local player; callers treat null as nothing to show.
        return this.f_96541_ == null || this.f_96541_.f_91074_ == null
                ? null
                : BodyHealthAccess.getState(this.f_96541_.f_91074_);
    }

    private static boolean hasExtraArms(@Nullable PlayerBodyHealthState state) {
        // True only for an initialized state with at least one extra arm active; either side's arm
        // adds a row to both columns.
        return state != null
                && state.isInitialized()
                && (state.isPartActive(BodyPart.RIGHT_EXTRA_ARM) || state.isPartActive(BodyPart.LEFT_EXTRA_ARM));
    }

    private int resolveHeartX(int maxHearts, boolean right) {
        if (!right) {
            return this.guiLeft + LEFT_HEALTH_X;
        }
        // Right-column lines end at the anchor, 9 pixels per heart for up to 4 hearts; e.g. 3
        // hearts start at guiLeft + 170.
        return this.guiLeft + RIGHT_HEALTH_ANCHOR_X - Math.min(maxHearts, MAX_HEARTS_PER_ROW) * 9;
    }

    /**
     * With extra arms, rows sit 25 apart at 8, 33, 58 and 83. Without them, three rows sit at 8,
     * 46 (8 + round(37.5)) and 83 over the same height, and any index above 1 maps to 83.
     */
    static int rowYOffset(int rowIndex, boolean extraArms) {
        if (extraArms) {
            return FIRST_ROW_Y + ROW_STEP * rowIndex;
        }
        return switch (rowIndex) {
            case 0 -> FIRST_ROW_Y;
            case 1 -> FIRST_ROW_Y + Math.round(ROW_STEP * 1.5F);
            default -> FIRST_ROW_Y + ROW_STEP * 3;
        };
    }

    private String fitText(String value, int width) {
        if (this.f_96547_.m_92895_(value) <= width) {
            return value;
        }
        String ellipsis = "...";
        int ellipsisWidth = this.f_96547_.m_92895_(ellipsis);
        // When even the ellipsis does not fit, the text is cut to the width without it.
        if (width <= ellipsisWidth) {
            return this.f_96547_.m_92834_(value, width);
        }
        // Otherwise the cut leaves room for the appended "...".
        return this.f_96547_.m_92834_(value, width - ellipsisWidth) + ellipsis;
    }

    /**
     * Layout entry tying a part to its column and y offset within the panel.
     */
    private record PartRow(BodyPart part, boolean right, int yOffset) {
    }
}
