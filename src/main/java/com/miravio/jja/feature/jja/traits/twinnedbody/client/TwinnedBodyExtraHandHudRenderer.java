/*
 * Draws a hotbar-style frame for the local player's extra LEFT hand item, next to where the
 * offhand frame sits. render reads the player and the stack, asks resolveExtraOffhandSlot for the
 * frame, item and texture positions, and then draws the frame from the widgets texture with the
 * item on top. The layout helpers are package-private and depend only on their arguments: arm
 * side, offhand visibility and GUI size.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody.client;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHand;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TwinnedBodyExtraHandHudRenderer {
	private static final ResourceLocation WIDGETS_TEXTURE =
			ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/widgets.png");
	/**
	 * Frame size in pixels, shared within the package; the width is also the step that moves the
	 * extra frame clear of a visible offhand frame.
	 */
	static final int OFFHAND_FRAME_WIDTH = 29;
	static final int OFFHAND_FRAME_HEIGHT = 24;
	private static final int HOTBAR_HALF_WIDTH = 91;
	private static final int OFFHAND_FRAME_Y_FROM_BOTTOM = 23;
	private static final int OFFHAND_LEFT_TEXTURE_U = 24;
	private static final int OFFHAND_RIGHT_TEXTURE_U = 53;
	private static final int OFFHAND_TEXTURE_V = 22;
	private static final int OFFHAND_LEFT_ITEM_X_OFFSET = 3;
	private static final int OFFHAND_RIGHT_ITEM_X_OFFSET = 10;
	private static final int OFFHAND_ITEM_Y_OFFSET = 4;

	private TwinnedBodyExtraHandHudRenderer() {
	}

	public static void render(@Nonnull GuiGraphics guiGraphics) {
		Minecraft minecraft = Minecraft.m_91087_();
		Player player = minecraft.f_91074_;
		if (player == null) {
			return;
		}

		ItemStack stack = TwinnedBodyClientState.getExtraHandItem(player, TwinnedBodyExtraHand.LEFT);
		if (stack.m_41619_()) {
			return;
		}

		// The second argument feeds vanillaOffhandVisible, and is true when the stack from
		// m_21206_ does not pass m_41619_.
		OffhandHudSlot slot = resolveExtraOffhandSlot(
				player.m_5737_(),
				!player.m_21206_().m_41619_(),
				guiGraphics.m_280182_(),
				guiGraphics.m_280206_()
		);

		guiGraphics.m_280218_(
				WIDGETS_TEXTURE,
				slot.frameX(),
				slot.frameY(),
				slot.textureU(),
				OFFHAND_TEXTURE_V,
				OFFHAND_FRAME_WIDTH,
				OFFHAND_FRAME_HEIGHT
		);

		guiGraphics.m_280480_(stack, slot.itemX(), slot.itemY());
		guiGraphics.m_280370_(minecraft.f_91062_, stack, slot.itemX(), slot.itemY());
	}

	static OffhandHudSlot resolveExtraOffhandSlot(HumanoidArm mainArm, boolean vanillaOffhandVisible,
	                                              int guiWidth, int guiHeight) {
		// Any main arm other than LEFT places the offhand frame on the left of the hotbar.
		boolean offhandOnLeft = mainArm != HumanoidArm.LEFT;
		// For example, with guiWidth 320 and the offhand on the left, the normal X is 160 - 91 -
		// 29 = 40, or 11 when shifted past a visible offhand; on the right it is 160 + 91 = 251,
		// shifted to 280.
		int normalFrameX = resolveNormalOffhandFrameX(guiWidth, offhandOnLeft);
		int frameX = vanillaOffhandVisible
				? resolveAdjacentExtraOffhandFrameX(normalFrameX, offhandOnLeft)
				: normalFrameX;
		int frameY = guiHeight - OFFHAND_FRAME_Y_FROM_BOTTOM;

		// The item inset differs by side, 3 on the left and 10 on the right, so frame X 11 gives
		// item X 14; guiHeight 240 gives frame Y 217 and item Y 221.
		int itemX = frameX + (offhandOnLeft ? OFFHAND_LEFT_ITEM_X_OFFSET : OFFHAND_RIGHT_ITEM_X_OFFSET);
		int textureU = offhandOnLeft ? OFFHAND_LEFT_TEXTURE_U : OFFHAND_RIGHT_TEXTURE_U;
		return new OffhandHudSlot(frameX, frameY, itemX, frameY + OFFHAND_ITEM_Y_OFFSET, textureU);
	}

	static int resolveNormalOffhandFrameX(int guiWidth, boolean offhandOnLeft) {
		int centerX = guiWidth / 2;
		return offhandOnLeft
				? centerX - HOTBAR_HALF_WIDTH - OFFHAND_FRAME_WIDTH
				: centerX + HOTBAR_HALF_WIDTH;
	}

	static int resolveAdjacentExtraOffhandFrameX(int normalFrameX, boolean offhandOnLeft) {
		return offhandOnLeft ? normalFrameX - OFFHAND_FRAME_WIDTH : normalFrameX + OFFHAND_FRAME_WIDTH;
	}

	record OffhandHudSlot(int frameX, int frameY, int itemX, int itemY, int textureU) {
	}
}
