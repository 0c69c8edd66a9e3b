/*
 * Client-side debug screen that shows the local player's per-part body health: a 256×137 framed
 * panel centred on screen, the player model in its middle, a labelled panel per body part down
 * each side, and hearts or numbers beside each panel. Setup reads the health state once to pick a
 * three- or four-row layout and records each part's panel position in partRows. Each frame
 * re-reads the state and draws health only for those recorded rows. A wide button near the bottom
 * of the screen sends a JjaBodyHealthSetAllPartsOneMessage to the server.
 */
package com.miravio.jja.feature.player.health.body.client;

import com.miravio.jja.feature.player.health.body.BodyHealthAccess;
import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.PlayerBodyHealthState;
import com.miravio.jja.feature.player.health.body.network.JjaBodyHealthSetAllPartsOneMessage;
import com.miravio.jja.network.JjaNetwork;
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
	public static final int X_SIZE = 256;
	public static final int Y_SIZE = 137;

	private static final int PART_PANEL_WIDTH = 52;
	private static final int PART_PANEL_HEIGHT = 20;
	private static final int LEFT_PANEL_X = 4;
	private static final int RIGHT_PANEL_X = 199;
	private static final int LEFT_HEALTH_X = 57;
	private static final int RIGHT_HEALTH_ANCHOR_X = 197;
	private static final int FIRST_ROW_Y = 8;
	private static final int ROW_STEP = 25;
	private static final int MAX_HEARTS_PER_ROW = 4;
	private static final int MAX_HEART_ROWS = 2;
	private static final int MODEL_CENTER_X = 128;
	private static final int MODEL_BOTTOM_Y = 109;
	private static final int MODEL_SCALE = 45;
	private static final int FRAME_FILL = 0xFFEFEFEF;
	private static final int BORDER_LIGHT = 0xFFFFFFFF;
	private static final int BORDER_DARK = 0xFF8F8F8F;
	private static final int RESET_BUTTON_TEXT_COLOR = 0xAA0000;
	private static final ResourceLocation SELECT_TECHNIQUE_BACKGROUND = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "textures/screens/select_technique.png");
	private static final ResourceLocation GUI_ICONS_LOCATION = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/icons.png");

	/**
	 * Top-left corner of the panel, set at setup by centring X_SIZE × Y_SIZE in the screen; every
	 * panel draw position is relative to it.
	 */
	private int guiLeft;
	private int guiTop;
	/**
	 * Screen shown again on close; null means the default close.
	 */
	@Nullable
	private final Screen parent;
	/**
	 * Null until setup runs; the button is built with empty text and its label is painted
	 * separately each frame.
	 */
	@Nullable
	private Button resetPartsButton;
	/**
	 * One entry per part panel, in the order added at setup; drawPartHealth walks this list to
	 * know where to draw health.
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
		// Integer centring, e.g. a width of 400 gives (400 - 256) / 2 = 72.
		this.guiLeft = (this.f_96543_ - X_SIZE) / 2;
		this.guiTop = (this.f_96544_ - Y_SIZE) / 2;
		// Cleared before the buttons are added again, so running setup a second time doesn't
		// duplicate rows.
		this.partRows.clear();
		this.addPartButtons();
		// Positioned against the whole screen rather than the panel: 200 wide, centred, 50 pixels
		// above the bottom edge.
		this.resetPartsButton = this.m_142416_(Button.m_253074_(Component.m_237119_(),
				button -> JjaNetwork.CHANNEL.sendToServer(new JjaBodyHealthSetAllPartsOneMessage()))
				.m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 50, 200, 20)
				.m_253136_());
	}

	@Override
	public void m_88315_(@Nonnull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		// Draw order matters: frame and model go under the widgets drawn by super, while the reset
		// label and the hearts come after so they sit on top of the buttons.
		this.m_280273_(guiGraphics);
		this.drawFirstAidFrame(guiGraphics);
		this.drawPlayerModel(guiGraphics);
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
		this.drawResetPartsButtonLabel(guiGraphics);
		this.drawPartHealth(guiGraphics);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	@Override
	public boolean m_6913_() {
		return true;
	}

	@Override
	public void m_7379_() {
		// Goes back to the parent screen only when both the client and a parent exist.
		if (this.f_96541_ != null && this.parent != null) {
			this.f_96541_.m_91152_(this.parent);
			return;
		}
		super.m_7379_();
	}

	private void drawFirstAidFrame(GuiGraphics guiGraphics) {
		final int left = this.guiLeft;
		final int top = this.guiTop;
		guiGraphics.m_280509_(left, top, left + X_SIZE, top + Y_SIZE, FRAME_FILL);
		guiGraphics.m_280163_(SELECT_TECHNIQUE_BACKGROUND, left, top, 0.0F, 0.0F, X_SIZE, Y_SIZE, 419, 246);
		this.drawBox(guiGraphics, left, top, X_SIZE, Y_SIZE, 0xFFFFFF);
	}

	private void drawPlayerModel(GuiGraphics guiGraphics) {
		if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
			return;
		}
		// The model's feet sit at panel coordinates (128, 109), drawn at scale 45.
		BodyHealthHudEntityRenderer.renderFixedFront(guiGraphics, this.guiLeft + MODEL_CENTER_X, this.guiTop + MODEL_BOTTOM_Y, MODEL_SCALE, this.f_96541_.f_91074_);
	}

	private void addPartButtons() {
		// Extra arms are checked only here, so the layout stays fixed until setup runs again.
		final PlayerBodyHealthState state = this.getBodyHealthState();
		// Both columns use the same row indices: head or torso at row 0, arm at 1, the optional
		// extra arm at 2, and the leg at 2, or at 3 when extra arms exist.
		final boolean extraArms = hasExtraArms(state);
		this.addPartButton(BodyPart.HEAD, false, rowYOffset(0, extraArms));
		this.addPartButton(BodyPart.LEFT_ARM, false, rowYOffset(1, extraArms));
		if (extraArms) {
			this.addPartButton(BodyPart.LEFT_EXTRA_ARM, false, rowYOffset(2, true));
		}
		this.addPartButton(BodyPart.LEFT_LEG, false, rowYOffset(extraArms ? 3 : 2, extraArms));
		this.addPartButton(BodyPart.TORSO, true, rowYOffset(0, extraArms));
		this.addPartButton(BodyPart.RIGHT_ARM, true, rowYOffset(1, extraArms));
		if (extraArms) {
			this.addPartButton(BodyPart.RIGHT_EXTRA_ARM, true, rowYOffset(2, true));
		}
		this.addPartButton(BodyPart.RIGHT_LEG, true, rowYOffset(extraArms ? 3 : 2, extraArms));
	}

	private void addPartButton(BodyPart part, boolean right, int yOffset) {
		// The click handler is empty; the button only serves as the part's labelled panel, and its
		// position is kept in partRows so health can be drawn beside it.
		final Button button = this.m_142416_(Button.m_253074_(this.partButtonLabel(part), ignored -> {})
				.m_252987_(this.guiLeft + (right ? RIGHT_PANEL_X : LEFT_PANEL_X), this.guiTop + yOffset, PART_PANEL_WIDTH, PART_PANEL_HEIGHT)
				.m_253136_());
		button.f_93623_ = false;
		this.partRows.add(new PartRow(part, right, yOffset));
	}

	private void drawPartHealth(GuiGraphics guiGraphics) {
		final PlayerBodyHealthState state = this.getBodyHealthState();
		// Nothing is drawn until the state exists and is initialized.
		if (state == null || !state.isInitialized()) {
			return;
		}
		for (PartRow row : this.partRows) {
			// Inactive parts keep their panel but show no health.
			if (!state.isPartActive(row.part())) {
				continue;
			}
			this.drawHealth(guiGraphics, state, row.part(), row.right(), this.guiTop + row.yOffset() + 6);
		}
	}

	private void drawResetPartsButtonLabel(GuiGraphics guiGraphics) {
		if (this.resetPartsButton == null) {
			return;
		}
		// The label fits within the button width minus 8, is bold, and is centred by its measured
		// width; (20 - 8) / 2 puts the text 6 pixels below the button's top.
		final String text = this.fitText(Component.m_237115_("screen.jja.body_health_debug.reset").getString(), this.resetPartsButton.m_5711_() - 8);
		final MutableComponent label = Component.m_237113_(text).m_130940_(ChatFormatting.BOLD);
		final int textX = this.resetPartsButton.m_252754_() + (this.resetPartsButton.m_5711_() - this.f_96547_.m_92852_(label)) / 2;
		final int textY = this.resetPartsButton.m_252907_() + (this.resetPartsButton.m_93694_() - 8) / 2;
		guiGraphics.m_280614_(this.f_96547_, label, textX, textY, RESET_BUTTON_TEXT_COLOR, false);
	}

	private void drawHealth(GuiGraphics guiGraphics, PlayerBodyHealthState state, BodyPart part, boolean right, int y) {
		final float current = state.getHealth(part);
		final float max = state.getMaxHealth(part);
		final int maxHearts = getMaxHearts(max);
		// Health counts in half-hearts: the ceiling of current, clamped between 0 and twice the
		// heart count. E.g. current 5.3 and max 10 give 5 hearts and 6 half-hearts, three full
		// hearts.
		final int currentHalfHearts = Math.min(maxHearts * 2, Math.max(0, (int) Math.ceil(current)));
		final int heartX = this.resolveHeartX(maxHearts, right);
		this.renderHeartRows(guiGraphics, heartX, y, maxHearts, currentHalfHearts, current, max, part.isCore(), right);
	}

	private void renderHeartRows(GuiGraphics guiGraphics, int x, int y, int maxHearts, int currentHalfHearts, float current, float max, boolean core, boolean right) {
		// More than 8 hearts switches to a text readout.
		if (maxHearts > MAX_HEARTS_PER_ROW * MAX_HEART_ROWS) {
			this.renderNumericHealth(guiGraphics, x, y, current, max, right);
			return;
		}
		if (maxHearts <= MAX_HEARTS_PER_ROW) {
			this.renderHeartLine(guiGraphics, x, y, maxHearts, currentHalfHearts, core);
			return;
		}
		// Five to eight hearts split into a full top row of four and the rest below, drawn 5
		// pixels above and below y. E.g. 6 hearts with 9 half-hearts: the top row gets 8 (four
		// full), the bottom row gets 1 (one half).
		final int topHearts = MAX_HEARTS_PER_ROW;
		final int bottomHearts = maxHearts - topHearts;
		final int topCurrent = Math.min(currentHalfHearts, topHearts * 2);
		final int bottomCurrent = Math.max(0, currentHalfHearts - topHearts * 2);
		// On the right, each line ends at RIGHT_HEALTH_ANCHOR_X, so the shorter bottom row is
		// shifted by its own width: 2 hearts start at anchor - 18.
		final int bottomX = right ? this.guiLeft + RIGHT_HEALTH_ANCHOR_X - bottomHearts * 9 : x;
		this.renderHeartLine(guiGraphics, x, y - 5, topHearts, topCurrent, core);
		this.renderHeartLine(guiGraphics, bottomX, y + 5, bottomHearts, bottomCurrent, core);
	}

	private void renderNumericHealth(GuiGraphics guiGraphics, int x, int y, float current, float max, boolean right) {
		final String text = formatHealth(current) + " / " + formatHealth(max);
		// Right-side text is right-aligned to the anchor by its measured width.
		final int textX = right ? this.guiLeft + RIGHT_HEALTH_ANCHOR_X - this.f_96547_.m_92895_(text) : x;
		guiGraphics.m_280056_(this.f_96547_, text, textX, y + 1, 0xFFFFFF, true);
	}

	private void renderHeartLine(GuiGraphics guiGraphics, int x, int y, int hearts, int currentHalfHearts, boolean core) {
		// Core parts take their sprites from a different texture row.
		final int yTexture = core ? 45 : 0;
		final PoseStack pose = guiGraphics.m_280168_();
		// The push is matched by the pop at the end, so the translations here don't leak into
		// later drawing.
		pose.m_85836_();
		pose.m_252880_(x, y, 0.0F);
		// The first pass draws an empty container for every heart, 9 pixels apart.
		for (int i = 0; i < hearts; i++) {
			guiGraphics.m_280218_(GUI_ICONS_LOCATION, i * 9, 0, 16, yTexture, 9, 9);
		}
		// Raising z by 1 puts the filled hearts drawn next above their containers.
		pose.m_252880_(0.0F, 0.0F, 1.0F);
		int i = 0;
		boolean half;
		// Each step uses two half-hearts for a full heart, or one for a final half: 5 gives full,
		// full, half. The loop stops at the heart count even if half-hearts remain.
		for (int remaining = currentHalfHearts; i < hearts && remaining > 0; remaining -= half ? 1 : 2, i++) {
			half = remaining == 1;
			guiGraphics.m_280218_(GUI_ICONS_LOCATION, i * 9, 0, half ? 61 : 52, yTexture, 9, 9);
		}
		pose.m_85849_();
	}

	/**
	 * Fills the rectangle, then draws a one-pixel bevel: light top and right edges, dark bottom
	 * and left edges.
	 */
	private void drawBox(GuiGraphics guiGraphics, int x, int y, int width, int height, int fill) {
		guiGraphics.m_280509_(x, y, x + width, y + height, fill);
		guiGraphics.m_280509_(x, y, x + width, y + 1, BORDER_LIGHT);
		guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, BORDER_DARK);
		guiGraphics.m_280509_(x, y, x + 1, y + height, BORDER_DARK);
		guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, BORDER_LIGHT);
	}


	static int rowYOffset(int rowIndex, boolean extraArms) {
		// With extra arms there are four rows 25 apart: 8, 33, 58, 83.
		if (extraArms) {
			return FIRST_ROW_Y + ROW_STEP * rowIndex;
		}
		// Without extra arms, the three rows are spread evenly over the height of four.
		return switch (rowIndex) {
			case 0 -> FIRST_ROW_Y;
			// Math.round(37.5F) is 38, so the rows land at 8, 46 and 83; the last row lines up
			// with the bottom row of the extra-arms layout.
			case 1 -> FIRST_ROW_Y + Math.round(37.5F);
			default -> FIRST_ROW_Y + 75;
		};
	}

	/**
	 * Rounds up to whole half-hearts, then up to an even count: 7.2 → 8 → 4 hearts, 7 → 8 → 4, 0 →
	 * 0.
	 */
	private static int getMaxHearts(float value) {
		int maxHalfHearts = (int) Math.ceil(value);
		if (maxHalfHearts % 2 != 0) {
			maxHalfHearts++;
		}
		return maxHalfHearts >> 1;
	}

	private static String formatHealth(float value) {
		// Non-finite values are shown as 0.
		if (!Float.isFinite(value)) {
			return "0";
		}
		// Rounds to two decimals; results within 0.001 of a whole number print with no decimal
		// point, e.g. 2.999 → "3".
		final float rounded = Math.round(value * 100.0F) / 100.0F;
		if (Math.abs(rounded - Math.round(rounded)) < 0.001F) {
			return Integer.toString(Math.round(rounded));
		}
		// Locale.ROOT keeps '.' as the separator; trailing zeros and a bare point are removed,
		// e.g. 3.50 → "3.5".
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
		return Component.m_237113_(this.fitText(this.partLabel(part).getString(), PART_PANEL_WIDTH - 6));
	}

	@Nullable
	private PlayerBodyHealthState getBodyHealthState() {
		if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
			return null;
		}
		return BodyHealthAccess.getState(this.f_96541_.f_91074_);
	}

	private static boolean hasExtraArms(@Nullable PlayerBodyHealthState state) {
		return state != null && state.isInitialized()
				&& (state.isPartActive(BodyPart.RIGHT_EXTRA_ARM) || state.isPartActive(BodyPart.LEFT_EXTRA_ARM));
	}

	private int resolveHeartX(int maxHearts, boolean right) {
		// The left side starts at a fixed x; the right side ends at the anchor with a width of at
		// most four hearts, so 3 hearts start at anchor - 27.
		if (!right) {
			return this.guiLeft + LEFT_HEALTH_X;
		}
		return this.guiLeft + RIGHT_HEALTH_ANCHOR_X - Math.min(maxHearts, MAX_HEARTS_PER_ROW) * 9;
	}

	/**
	 * Returns the text unchanged if it fits; otherwise cuts it to leave room for "..." and appends
	 * it.
	 */
	private String fitText(String value, int width) {
		if (this.f_96547_.m_92895_(value) <= width) {
			return value;
		}
		final String ellipsis = "...";
		final int ellipsisWidth = this.f_96547_.m_92895_(ellipsis);
		// When even "..." doesn't fit, the text is plainly cut to the width.
		if (width <= ellipsisWidth) {
			return this.f_96547_.m_92834_(value, width);
		}
		return this.f_96547_.m_92834_(value, width - ellipsisWidth) + ellipsis;
	}

	/**
	 * Remembers which part a panel shows, its column and its y offset within the panel.
	 */
	private record PartRow(BodyPart part, boolean right, int yOffset) {}
}
